/*
 * Appends text to a debug log file kept in a debug_data folder under the app's internal files
 * directory. init must run first: it creates the folder if needed, moves any existing log aside
 * under its name plus a millisecond timestamp suffix, creates a fresh file and writes an opening
 * bracket. Each log call then opens the file in append mode, writes the text and closes it.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

public class DebugLogger {

    private static File debugFile;

    /**
     * Returns false if the folder or the new file can't be created or file creation throws; true
     * otherwise.
     */
    public static boolean init(@NonNull Context context){
        File debugFolder = getDebugFolder(context);
        debugFile = getDebugFile(context);
        if(!debugFolder.exists()){
            if(!debugFolder.mkdirs()){
                return false;
            }
        }
        // Keep the previous log under a timestamped name before starting a new one
        File oldFile = new File(debugFolder,debugFile.getName() + "-" + new Date().getTime());
        // The rename result is ignored; when no earlier log exists the rename simply fails and
        // init carries on.
        debugFile.renameTo(oldFile);

        if (!debugFile.exists()) {
            try {
                if(debugFile.createNewFile()){
                    log("[");
                } else{
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static File getDebugFile(@NonNull Context context) {
        File debugFolder = getDebugFolder(context);
        return new File(debugFolder,"debug_log.txt");
    }

    private static File getDebugFolder(@NonNull Context context){
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getFilesDir();
        return new File(directory, "debug_data");
    }

    public static void log(@NonNull String text) {
        try{
            // A stream is opened per call and none is kept between writes; any exception is
            // printed and swallowed, so logging never throws to the caller.
            OutputStreamWriter out =new OutputStreamWriter(new FileOutputStream(debugFile, true));
            out.append(text);
            out.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Resolves an offline media file under the app's files directory by trying
 * hoho/<language>/<tourId>/ and then hoho/<language>/, returning the absolute path of the first
 * file that exists, or null if neither does.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

class MediaFileHelper {

    @Nullable
    static String generateMediaFilePath(@NonNull Context context, @NonNull String tourId,
                                        @NonNull String language, @NonNull String file) {
        String audioFilePath = null;
        // Lower-cased, so "EN" and "en" name the same folder.
        language = language.toLowerCase().trim();
        File fileTest = new File(context.getFilesDir(), "hoho/" + language + "/" + tourId + "/" + file);
        if (fileTest.exists()) {
            audioFilePath = fileTest.getAbsolutePath();
        } else {
            fileTest = new File(context.getFilesDir(), "hoho/" + language + "/" + file);
            if (fileTest.exists()) {
                audioFilePath = fileTest.getAbsolutePath();
            }
        }
        return audioFilePath;
    }
}

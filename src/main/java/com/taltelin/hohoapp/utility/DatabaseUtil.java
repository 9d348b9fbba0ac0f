package com.taltelin.hohoapp.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the data shipped in the assets where the app reads its downloaded data, so that the first
 * start works before any update: the "hoho" tree (route files) goes to files/hoho and the images
 * from "hoho_images" to the image folder that UDF reads. Files already there are kept, so a
 * download is never overwritten. A folder the assets lack is skipped.
 */
public class DatabaseUtil {

    private static final String ASSET_DATA = "hoho";
    private static final String ASSET_IMAGES = "hoho_images";
    private static final String IMAGE_FOLDER = "imageDir";

    public static void copyAssets(Activity activity) {
        copyFolder(activity.getAssets(), ASSET_DATA, new File(activity.getFilesDir(), ASSET_DATA));
    }

    public static void copyImages(Activity activity) {
        copyFolder(activity.getAssets(), ASSET_IMAGES, activity.getDir(IMAGE_FOLDER, Context.MODE_PRIVATE));
    }

    private static void copyFolder(AssetManager assets, String assetPath, File target) {
        try {
            String[] names = assets.list(assetPath);
            if (names == null || names.length == 0) {
                copyFile(assets, assetPath, target);
                return;
            }
            target.mkdirs();
            for (String name : names) {
                copyFolder(assets, assetPath + "/" + name, new File(target, name));
            }
        } catch (FileNotFoundException e) {
            // nothing shipped under this name
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyFile(AssetManager assets, String assetPath, File target) throws IOException {
        if (target.exists()) {
            return;
        }
        InputStream in = assets.open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

/*
 * Process-wide cache of typefaces loaded from app assets and keyed by asset path, so each font
 * file is read once per process.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    /**
     * Hashtable locks each get and put on its own, and it throws on a null key.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        // A failed load returns null and is not stored, so the next call for that name tries the
        // asset again.
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}

/*
 * Resolves and applies the medium-weight typeface for the custom widgets. The attribute overload
 * reads the first entry of the CustomFont styleable as an asset path and hands it to the string
 * overload. The string overload loads that path through FontCache, using fonts/roboto_medium.ttf
 * when the name is null.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taltelin.hohoapp.R;

public class CustomFontHelperRM {

    public static void setCustomFont(TextView textView, Context context, AttributeSet attrs) {
        // With null attrs the default font is applied here, and execution still continues to the
        // styled-attribute lookup below.
        if (attrs == null) {
            setCustomFont(textView, null, context);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);

        setCustomFont(textView, typedArray.getString(0), context);
        typedArray.recycle();
    }

    public static void setCustomFont(TextView textView, String fontFileName, Context context) {
        Typeface customFont = null;
        if (fontFileName == null) {
            customFont = FontCache.get("fonts/roboto_medium.ttf", context);
        } else {
            customFont = FontCache.get(fontFileName, context);
        }

        // If the font cannot be loaded, the view keeps its current typeface.
        if (customFont != null) {
            textView.setTypeface(customFont);
        }
    }
}

/*
 * Button whose typeface comes from CustomFontHelperRBold: the font named in the CustomFont XML
 * attribute, or bold Roboto when none is set.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomFontButtonRBold extends AppCompatButton {

    /**
     * Instances built in code skip the font helper and keep the theme's default typeface.
     */
    public CustomFontButtonRBold(Context context) {
        super(context);
    }

    public CustomFontButtonRBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelperRBold.setCustomFont(this, context, attrs);
    }

    public CustomFontButtonRBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelperRBold.setCustomFont(this, context, attrs);
    }
}

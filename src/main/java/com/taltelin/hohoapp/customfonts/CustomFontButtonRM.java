/*
 * Button whose typeface comes from CustomFontHelperRM: the font named in the CustomFont XML
 * attribute, or medium Roboto when none is set.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomFontButtonRM extends AppCompatButton {

    /**
     * Instances built in code skip the font helper and keep the default typeface.
     */
    public CustomFontButtonRM(Context context) {
        super(context);
    }

    public CustomFontButtonRM(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelperRM.setCustomFont(this, context, attrs);
    }

    public CustomFontButtonRM(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelperRM.setCustomFont(this, context, attrs);
    }
}

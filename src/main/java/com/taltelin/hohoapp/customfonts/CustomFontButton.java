/*
 * Button whose typeface comes from CustomFontHelper: the font named in the CustomFont XML
 * attribute, or regular Roboto when none is set.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomFontButton extends AppCompatButton {

    /**
     * Instances built in code skip the font helper and keep the default typeface.
     */
    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}

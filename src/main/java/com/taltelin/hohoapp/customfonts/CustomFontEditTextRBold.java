/*
 * Button widget (an AppCompatButton) whose typeface comes from CustomFontHelperRBold: the
 * CustomFont XML attribute when set, otherwise bold Roboto.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomFontEditTextRBold extends AppCompatButton {

    /**
     * Instances created in code keep the default typeface; only the attribute-based constructors
     * apply the font.
     */
    public CustomFontEditTextRBold(Context context) {
        super(context);
    }

    public CustomFontEditTextRBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelperRBold.setCustomFont(this, context, attrs);
    }

    public CustomFontEditTextRBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelperRBold.setCustomFont(this, context, attrs);
    }
}

/*
 * Text view whose typeface comes from CustomFontHelperRBold: the font named in the CustomFont XML
 * attribute, or bold Roboto when none is set.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomFontTextViewRBold extends AppCompatTextView {

    /**
     * Instances built in code skip the font helper and keep the default typeface.
     */
    public CustomFontTextViewRBold(Context context) {
        super(context);
    }

    public CustomFontTextViewRBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelperRBold.setCustomFont(this, context, attrs);
    }

    public CustomFontTextViewRBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelperRBold.setCustomFont(this, context, attrs);
    }
}

/*
 * Text view that every constructor runs through CustomFontHelperRM, giving medium Roboto by
 * default or the font named by the CustomFont XML attribute.
 */
package com.taltelin.hohoapp.customfonts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomFontTextViewRM extends AppCompatTextView {

    public CustomFontTextViewRM(Context context) {
        super(context);
        // Views built in code also get the default medium font, because passing null attrs selects
        // it.
        CustomFontHelperRM.setCustomFont(this, context, null);
    }

    public CustomFontTextViewRM(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelperRM.setCustomFont(this, context, attrs);
    }

    public CustomFontTextViewRM(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelperRM.setCustomFont(this, context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomFontTextViewRM(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only context, attrs and defStyleAttr reach the superclass; defStyleRes is not passed on.
        super(context, attrs, defStyleAttr);
        CustomFontHelperRM.setCustomFont(this, context, attrs);
    }
}

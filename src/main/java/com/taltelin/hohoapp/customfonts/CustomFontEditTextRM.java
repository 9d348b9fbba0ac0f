/*
 * Text input field that applies CustomFontHelperRM's font, which is medium Roboto unless the
 * CustomFont attribute names another. When it sits in a TextInputLayout, error messages go to that
 * layout; otherwise they fall back to the field's own error popup. Each text change turns the
 * layout's error display off again, so a layout error stays visible only until the user edits.
 */
package com.taltelin.hohoapp.customfonts;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

public class CustomFontEditTextRM extends TextInputEditText {
    Context mContext;

    /**
     * Instances built in code get no custom font.
     */
    public CustomFontEditTextRM(Context context) {
        super(context);
        mContext = context;
    }

    public CustomFontEditTextRM(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        CustomFontHelperRM.setCustomFont(this, context, attrs);
    }

    public CustomFontEditTextRM(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        CustomFontHelperRM.setCustomFont(this, context, attrs);
    }

    @Override
    public void setError(CharSequence error) {
        // A null error is ignored entirely, so passing null does not clear an error already on
        // screen.
        if (error != null) {
            // Error display is enabled on the layout before the message is set there, so the
            // message is shown even after onTextChanged has turned it off.
            if(getParentForAccessibility() != null && getParentForAccessibility() instanceof TextInputLayout) {
                ((TextInputLayout) getParentForAccessibility()).setErrorEnabled(true);
                ((TextInputLayout) getParentForAccessibility()).setError(error+"");
            }else {
                super.setError(error);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Disabling error display on the layout hides its message on every change, including the
        // first keystroke after an error is set.
        if(getParentForAccessibility() != null && getParentForAccessibility() instanceof TextInputLayout) {
            ((TextInputLayout) getParentForAccessibility()).setErrorEnabled(false);
        }
    }
}

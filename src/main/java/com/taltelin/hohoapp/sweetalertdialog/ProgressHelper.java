package com.taltelin.hohoapp.sweetalertdialog;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

/**
 * Colours the spinner of a progress SweetAlertDialog. The colour may be set before the dialog is
 * shown; it is applied once the spinner exists.
 */
public class ProgressHelper {

    private ProgressBar progressBar;
    private Integer barColor;

    void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        applyColor();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        applyColor();
    }

    private void applyColor() {
        if (progressBar != null && barColor != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
        }
    }
}

/*
 * Base bottom-sheet dialog for the filter screens, holding an optional callback that the route and
 * walking dialogs invoke when the user applies a filter.
 */
package com.taltelin.hohoapp.filter;

import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;

public class FilterDialogFragment extends BottomSheetDialogFragment {
    protected FilterDialogFragment.OnDismissCallback onDismissCallback;
    public void setOnDismissCallback(@Nullable OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    public interface OnDismissCallback{
        public void onDismiss();
    }
}

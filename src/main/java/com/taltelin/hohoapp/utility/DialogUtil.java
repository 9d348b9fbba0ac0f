package com.taltelin.hohoapp.utility;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog.OnSweetClickListener;

/**
 * Tool class for operating dialog
 */
public class DialogUtil {
    /**
     * Get the SweetAlertDialog and set contentText
     *
     * @param resId Text Resource ID
     */
    public static SweetAlertDialog getDialog(@NonNull Context context, @StringRes int resId) {
        // Delegates to getdialog, so the dialog is already showing when it is returned; do not
        // call show() on it again.
        return getdialog(context.getString(resId),context);
    }

    /**
     * Get the error SweetAlertDialog and set contentText
     *
     * @param resId Text Resource ID
     */
    public static SweetAlertDialog getErrorDialog(@NonNull Context context, @StringRes int resId) {
        // Resolves the string here and reuses the String overload, so both overloads produce the
        // same error dialog.
        return getErrorDialog(context, context.getString(resId));
    }

    /**
     * Get the error SweetAlertDialog and set contentText
     *
     * @param text Text Info
     */
    public static SweetAlertDialog getErrorDialog(@NonNull Context context, @NonNull String text) {
        SweetAlertDialog dialog = getdialog(text,context);
        // The dialog is shown as NORMAL_TYPE first and switched to ERROR_TYPE while it is already
        // on screen.
        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        return dialog;
    }

    /**
     * Builds the base dialog titled with app_name, sets the text and shows it; every caller
     * receives a visible instance.
     */
    @NonNull
    public static SweetAlertDialog getdialog(@NonNull String contentText,@NonNull  Context context) {
        SweetAlertDialog dialog = getDialog(context).setContentText(contentText);
        dialog.show();
        return dialog;
    }

    /**
     * Same steps as getdialog, but returned as a plain Dialog and without null annotations on the
     * parameters.
     */
    public static Dialog getdialogForDownloadAsync(String contentText, Context context) {
        SweetAlertDialog dialog = getDialog(context).setContentText(contentText);
        dialog.show();
        return dialog;
    }

    /**
     * Get the SweetAlertDialog and show it
     *
     * @param contentRes Text Resource ID
     * @param onConfirm  Confirm click listener
     * @param onCancel   Cancel click listener
     */
    public static Dialog getDialog(@NonNull Context context, @StringRes int contentRes, OnSweetClickListener onConfirm,
                                   OnSweetClickListener onCancel) {
        return getDialog(context, context.getString(contentRes), onConfirm, onCancel);
    }

    /**
     * Get the SweetAlertDialog and show it; cancel dismisses the dialog
     *
     * @param contentText Text Info
     * @param onConfirm   Confirm click listener
     * @return the SweetAlertDialog Instance
     */
    public static Dialog getDialog(@NonNull Context context, @NonNull String contentText,
                                   OnSweetClickListener onConfirm) {
        // The default cancel only dismisses. Confirm still runs just onConfirm, so that listener
        // must close the dialog itself.
        return getDialog(context, contentText, onConfirm, sweetAlertDialog -> sweetAlertDialog.dismiss());
    }

    /**
     * Get the SweetAlertDialog and show it
     *
     * @param contentText Text Info
     * @param onConfirm   Confirm click listener
     * @param onCancel    Cancel click listener
     */
    public static Dialog getDialog(@NonNull Context context, @NonNull String contentText,
                                   OnSweetClickListener onConfirm, OnSweetClickListener onCancel) {
        // Cancel is labelled R.string.cancel and confirm R.string.yes, and both buttons are
        // visible.
        SweetAlertDialog dialog = getDialog(context).setContentText(contentText)
                                                    .setCancelText(context.getResources().getString(R.string.cancel))
                                                    .setConfirmText(context.getResources().getString(R.string.yes))
                                                    .showCancelButton(true)
                                                    .setConfirmClickListener(onConfirm)
                                                    .setCancelClickListener(onCancel);
        dialog.show();
        return dialog;
    }

    /**
     * Get the SweetAlertDialog with yes/no buttons and show it
     *
     * @param contentText Text Info
     * @param onConfirm   Confirm click listener
     * @param onCancel    Cancel click listener
     */
    public static Dialog getDialogForCancelAudio(@NonNull Context context, @NonNull String contentText,
                                   OnSweetClickListener onConfirm, OnSweetClickListener onCancel) {
        // Identical to the four-argument getDialog except that cancel is labelled R.string.no.
        SweetAlertDialog dialog = getDialog(context).setContentText(contentText)
                                                    .setCancelText(context.getResources().getString(R.string.no))
                                                    .setConfirmText(context.getResources().getString(R.string.yes))
                                                    .showCancelButton(true)
                                                    .setConfirmClickListener(onConfirm)
                                                    .setCancelClickListener(onCancel);
        dialog.show();
        return dialog;
    }

    /**
     * Get the SweetAlertDialog, not in the status of show()
     */
    @NonNull
    private static SweetAlertDialog getDialog(@NonNull Context context) {
        // Shared starting point for every dialog above; it is not shown here, so each public
        // caller decides when to show it.
        return new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText(context.getString(R.string.app_name));
    }

    /**
     * Unlike the other builders, this returns the dialog unshown. Because setCancelable(false)
     * blocks the back key, the caller must both show and dismiss it.
     */
    public static SweetAlertDialog getProgressDialog(@NonNull Context context, @NonNull String titleText) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorAccent));
        sweetAlertDialog.setTitleText(titleText);
        sweetAlertDialog.setCancelable(false);
        return sweetAlertDialog;
    }

}

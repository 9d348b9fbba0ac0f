/*
 * Keeps every setting in a field and, once onCreate has looked up the views, also writes it to
 * them. onCreate then sends each stored field back through the same setters, which is how values
 * set before show() reach the layout. changeAlertType decides which of the icon, the spinner and
 * the buttons are visible. showCancelButton has to agree with it, so both check the type and the
 * cancel flag. Both buttons share onClick, which picks the listener by comparing the clicked view
 * with the confirm button.
 */
package com.taltelin.hohoapp.sweetalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltelin.hohoapp.R;

/**
 * The app's alert dialog: a title, a text and a confirm button, with an optional cancel button.
 * Its type adds an error or success mark, or turns it into a spinner without buttons. The setters
 * can be called before or after show(). A button with no listener dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Any other int is accepted and behaves like NORMAL_TYPE: changeAlertType then hides the icon
     * and the spinner and shows the confirm button.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int PROGRESS_TYPE = 5;

    /**
     * These fields outlive the views, so a setter called before onCreate only records its value
     * here.
     */
    private int alertType;
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    private boolean showCancel;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;
    /**
     * Exists from construction, so getProgressHelper works before show(); it is handed the
     * ProgressBar only in onCreate.
     */
    private final ProgressHelper progressHelper = new ProgressHelper();

    /**
     * Null until onCreate; each setter treats a null view as "not created yet" and only stores its
     * value.
     */
    private TextView titleView;
    private TextView contentView;
    private TextView iconView;
    private ProgressBar progressBar;
    private Button confirmButton;
    private Button cancelButton;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own background and shape show
            // instead of the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleView = (TextView) findViewById(R.id.sweet_title);
        contentView = (TextView) findViewById(R.id.sweet_content);
        iconView = (TextView) findViewById(R.id.sweet_icon);
        progressBar = (ProgressBar) findViewById(R.id.sweet_progress);
        confirmButton = (Button) findViewById(R.id.sweet_confirm);
        cancelButton = (Button) findViewById(R.id.sweet_cancel);
        // One listener for both buttons; onClick tells them apart.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        progressHelper.setProgressBar(progressBar);
        // Replays the values stored before creation. changeAlertType runs last because it also
        // sets the cancel button's visibility from showCancel and the type.
        setTitleText(titleText);
        setContentText(contentText);
        setConfirmText(confirmText);
        setCancelText(cancelText);
        showCancelButton(showCancel);
        changeAlertType(alertType);
    }

    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        // Before onCreate only the type is stored; onCreate applies it.
        if (iconView == null) {
            return;
        }
        // For other types the icon keeps its last text and colour but is hidden, so switching back
        // to ERROR_TYPE or SUCCESS_TYPE sets them again.
        iconView.setVisibility(alertType == ERROR_TYPE || alertType == SUCCESS_TYPE ? View.VISIBLE : View.GONE);
        if (alertType == ERROR_TYPE) {
            iconView.setText("!");
            iconView.setTextColor(Color.parseColor("#F27474"));
        } else if (alertType == SUCCESS_TYPE) {
            iconView.setText("\u2713");
            iconView.setTextColor(Color.parseColor("#A5DC86"));
        }
        progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        // showCancel is kept across type changes: with it true, PROGRESS_TYPE hides the cancel
        // button and a later change to NORMAL_TYPE shows it again.
        cancelButton.setVisibility(alertType != PROGRESS_TYPE && showCancel ? View.VISIBLE : View.GONE);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
            // Null or empty text hides the title view, so it takes no space.
            titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        if (contentView != null) {
            contentView.setText(text);
            contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            // Only null falls back to the platform's OK label; an empty string leaves the button
            // blank.
            confirmButton.setText(text != null ? text : getContext().getString(android.R.string.ok));
        }
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(text != null ? text : getContext().getString(android.R.string.cancel));
        }
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        if (cancelButton != null) {
            // Same rule as changeAlertType: a progress dialog never shows the cancel button,
            // whatever the flag says.
            cancelButton.setVisibility(show && alertType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        // Replaces any earlier listener; passing null brings back the default of dismissing the
        // dialog.
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel. A listener that is set must
        // dismiss the dialog itself if it should close.
        OnSweetClickListener listener = v == confirmButton ? confirmClickListener : cancelClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}

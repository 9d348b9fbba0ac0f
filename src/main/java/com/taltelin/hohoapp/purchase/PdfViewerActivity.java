/*
 * Shows a local PDF file in a full-screen viewer under a toolbar with a close button. onCreate
 * runs fixed steps in order: it colors the status bar, reads the file path from the intent extra,
 * looks up the views, then loads the PDF into the PDFView with vertical swiping and no minimap.
 * Closing by the icon or the back key finishes the activity with a slide-out animation. Public
 * methods show and dismiss a loading dialog, and a flag tracks whether it is up.
 */
package com.taltelin.hohoapp.purchase;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class PdfViewerActivity extends AppCompatActivity implements View.OnClickListener{
    Activity activity;
    ImageView ivClose;
    TextView tvWebToolbartitle;
    Toolbar toolbar_webview_account;
    private SearchDialog progressdialog;
    private boolean isDialogVisible = false;
    File pdfFileToRead;
    PDFView pdfview;

    /**
     * Intent extra key for the path of the PDF to open. An empty or missing value leaves
     * pdfFileToRead null.
     */
    public static final String EXTRA_PDF_FILE_PATH = "extra.pdf.file.path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfreader_account);
        // activity is assigned before the helpers below, all of which read it.
        activity = this;

        setupStatusbar();
        // Must come before mappingData, which hands pdfFileToRead to the viewer.
        getIntentData();
        mappingWidgets();
        mappingData();

    }

    private void getIntentData() {
        String pdfFilePath = getIntent().getStringExtra(EXTRA_PDF_FILE_PATH);
        if (!TextUtils.isEmpty(pdfFilePath)) {
            pdfFileToRead = new File(pdfFilePath);
        }
    }

    private void setupStatusbar() {
        Window window = activity.getWindow();
        // Dropping translucency and letting the window draw system bar backgrounds is what lets
        // setStatusBarColor take effect. That call exists only from API 21 on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    private void mappingWidgets() {
        // A first dialog is created so that showProgress can call isShowing without a null check.
        // showProgress then replaces it with a styled one.
        progressdialog = new SearchDialog(activity);
        toolbar_webview_account = (Toolbar) findViewById(R.id.toolbar_webview_account);
        ivClose = (ImageView) findViewById(R.id.ivClose);

        tvWebToolbartitle = (TextView) findViewById(R.id.tvWebToolbartitle);

        ivClose.setOnClickListener(this);

        pdfview = (PDFView) findViewById(R.id.pdfview);
    }

    private void mappingData() {
        tvWebToolbartitle.setText(activity.getResources().getString(R.string.pdf_activity_title));

        // Looks the view up again although mappingWidgets already did, which yields the same view.
        pdfview = (PDFView) findViewById(R.id.pdfview);
        pdfview.fromFile(pdfFileToRead).swipeVertical(true).showMinimap(false).load();
    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view registered with this listener.
        if (view == ivClose) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a destroyed
        // window.
        dismissProgress();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition right after finish() replaces the default exit animation: this
        // screen slides right while the one beneath stays put.
        activity.finish();
        overridePendingTransition(R.anim.stay, R.anim.push_to_right);
    }

    public void dismissProgress() {
        // isDialogVisible is set only by showProgress, so a dialog shown any other way is not
        // dismissed here. Nothing happens once the activity is finishing.
        if (!activity.isFinishing() && isDialogVisible) {
            if (progressdialog != null) {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                    isDialogVisible = false;
                }
            }
        }
    }

    public void showProgress() {
        // These guards keep a second dialog from stacking on a visible one. The flag set at the
        // end is what lets dismissProgress close it.
        if (!activity.isFinishing() && !isDialogVisible && !progressdialog.isShowing()) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            View animatingLogo = progressdialog.findViewById(R.id.loading_icon);
            Animation rotationAnimation = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
            animatingLogo.startAnimation(rotationAnimation);
            isDialogVisible = true;
        }
    }
}

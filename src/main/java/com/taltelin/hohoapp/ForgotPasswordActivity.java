/*
 * Lets a user request password recovery by email. onCreate settles the language, looks up the
 * email field, recover button and back arrow, and builds a terms-and-privacy line with two
 * tappable spans that open an account web view when online. Tapping recover validates the address,
 * checks connectivity, then runs ForgotPassTask, which sends the address off the UI thread and
 * shows the outcome: a confirm dialog that leads to another screen on success, or an error dialog.
 * showProgress and dismissProgress share isDialogVisible, so a second loading dialog is not
 * stacked on one already showing.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.model.ForgotPassResponse;
import com.taltelin.hohoapp.parser.ForgotPassParser;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.webview.TourDetails;
import com.taltelin.hohoapp.webview.WebviewAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnRecoverPass;
    private EditText etEmail;
    private Activity activity;
    private Intent intent;
    private SearchDialog progressdialog;
    private Dialog dialog;
    ImageView ivBack;
    TextView tvTermsNCondition;
    WebView webView;
    /**
     * url and forgotPassword decide, after a successful request, whether to open TourDetails with
     * url or go back to login.
     */
    String url = null;
    String language, currency,androidId;
    boolean forgotPassword =false;
    /**
     * True from showProgress until dismissProgress actually dismisses the dialog.
     */
    private boolean isDialogVisible =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        activity = this;

        setupStatusbar();
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);

        // Any language other than the four supported ones falls back to English; for example "DE"
        // becomes "EN".
        if (!language.equals("IT") && !language.equals("FR") && !language.equals("ES") && !language.equals("EN"))
            language = "EN";
        // mappingWidget must run before mappingData and SetUpTermsNCondition, because both use
        // views it looks up.
        mappingWidget();
        mappingData();
        SetUpTermsNCondition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen tracking is sent only when the device is online.
        if (UDF.isOnline(activity)) {
            Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.FORGOTPASSWORD, "", "");
        }
    }

    /*Methods*/
    private void setupStatusbar() {
        Window window = activity.getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // setStatusBarColor exists only from Lollipop onwards, hence the version check.
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.login_background));
        }


    }

    private void mappingData() {
        btnRecoverPass.setOnClickListener(this);
    }

    private void mappingWidget() {
        androidId = CommonParamsUtil.getAndroidId(activity);
        etEmail = (EditText) findViewById(R.id.etEmail);

        btnRecoverPass = (Button) findViewById(R.id.btnRecoverPass);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTermsNCondition = (TextView) findViewById(R.id.tvTermsNCondition);

        ivBack.setOnClickListener(this);
    }

    /**
     * Appends to whatever text the view already holds, giving "terms", the localized "and", then
     * "privacy policy", each of the two labels a link in full.
     */
    private void SetUpTermsNCondition() {

        //get string from xml
        Spannable TERM = new SpannableString(activity.getResources().getString(R.string.terms_conditions));
        //set click span on the terms
        TERM.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (UDF.isOnline(activity)) {

                    Intent i = new Intent(activity, WebviewAccountActivity.class);
                    i.putExtra("intentData", "TermsCondition");
                    startActivity(i);

                    // The web view slides up from the bottom while this screen stays in place.
                    overridePendingTransition(R.anim.pull_from_bottom, R.anim.stay);
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }



            }
        }, 0, TERM.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span runs from 0 to the full length, so the whole terms label is tappable.
        tvTermsNCondition.append(TERM);

        // The extra spaces keep the connecting word visually apart from the two links.
        tvTermsNCondition.append("  " + activity.getResources().getString(R.string.cap_and) + "  ");
        // set click span on the privacy policy
        Spannable MEMBERS_COND = new SpannableString(activity.getResources().getString(R.string.privacy_policy));
        MEMBERS_COND.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (UDF.isOnline(activity)) {
                    Intent i = new Intent(activity, WebviewAccountActivity.class);
                    i.putExtra("intentData", "PrivacyPolicy");
                    startActivity(i);

                    overridePendingTransition(R.anim.pull_from_bottom, R.anim.stay);
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }



            }
        }, 0, MEMBERS_COND.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsNCondition.append(MEMBERS_COND);
        // make link clickable
        tvTermsNCondition.setMovementMethod(LinkMovementMethod.getInstance());
        // Link color is set explicitly so both spans show in white instead of the default link
        // color.
        tvTermsNCondition.setLinkTextColor(activity.getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        // Both the button and the back arrow share this listener, so the view is compared by
        // identity.
        if (v == btnRecoverPass) {
            // Validation runs before the connectivity check, so a bad address shows its own
            // message even when offline.
            if (isValidated()) {
                if (UDF.isOnline(activity)) {
                    Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.RECOVERMYPASSWORD);
                    new ForgotPassTask().execute();
                } else {
                    DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);

                }

            }
        } else if (v == ivBack) {
            finish();
        }
    }

    /**
     * Shows a dialog and returns false for an empty field first, then for an address
     * UDF.EmailValidation rejects; for example "" gets the mandatory message and never reaches the
     * format check.
     */
    public boolean isValidated() {
        if (etEmail.getText().toString().length() == 0) {
            DialogUtil.getdialog(activity.getResources().getString(R.string.email_mandatory), activity);
            return false;
        } else if (!UDF.EmailValidation(etEmail.getText().toString())) {
            DialogUtil.getdialog(activity.getResources().getString(R.string.email_invalid), activity);
            return false;
        }
        return true;
    }

    /*Async Task*/
    class ForgotPassTask extends AsyncTask<Void, Void, Void> {


        /**
         * Stays null when the request throws, which onPostExecute reads as a connectivity failure.
         */
        ForgotPassResponse response;
        String email = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The email is read here on the UI thread, because doInBackground runs on a worker
            // thread and must not touch views.
            email = etEmail.getText().toString();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("emailaddress", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Any exception is swallowed here, leaving response null.
                response = ForgotPassParser.forgotPassParser(jsonObject, activity);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            dismissProgress();

            // Status is compared ignoring case; "success" and "SUCCESS" both show the server's
            // message in a dialog.
            if (response != null && response.getStatus().equalsIgnoreCase("SUCCESS")) {

                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.app_name))
                        .setContentText(response.getMessage())
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // Navigation happens only after the user confirms, and this activity
                            // then finishes so Back does not return to it.
                            if (forgotPassword && url != null) {
                                intent = new Intent(activity, TourDetails.class);
                                intent.putExtra(ConstantUtil.INTENT.BUYNOW, url);
                                intent.putExtra(ConstantUtil.INTENT.FROM, ConstantUtil.CONSTANT.FORGOT);

                            } else {
                                intent = new Intent(activity, LoginActivity.class);
                            }
                            startActivity(intent);
                            activity.finish();
                        })
                        .show();

            } else if (response != null && response.getStatus().equalsIgnoreCase("ERROR"))
                DialogUtil.getdialog(response.getErrorMessage(), activity);
            // Checked on its own, so a null response always gets the no-internet message; a
            // non-null response with a status other than SUCCESS or ERROR shows nothing.
            if (response == null)
                DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);


        }
    }

    public void showProgress() {
        // Skipped while the activity is finishing, and while a dialog is already up, so dialogs
        // are not stacked.
        if(!activity.isFinishing()&&!isDialogVisible) {
             progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            // The loading_icon view inside R.layout.loading gets the flip animation.
            View v = progressdialog.findViewById(R.id.loading_icon);
            Animation a = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
            v.startAnimation(a);
            isDialogVisible =true;}

    }

    public void dismissProgress() {
        // Dismisses only when a dialog was shown and is still up, then clears the flag so a later
        // showProgress can show again.
        if(!activity.isFinishing()&&isDialogVisible&&progressdialog!=null&&progressdialog.isShowing())
        {progressdialog.dismiss();
        isDialogVisible =false;}
    }

}

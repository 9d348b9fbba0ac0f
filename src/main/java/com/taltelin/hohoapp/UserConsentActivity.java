/*
 * Shows a data-consent web page in a WebView and records the user's consent, either by updating
 * consent for an already-registered user or by completing a new registration. onCreate looks up
 * the views, configures the WebView with a JavaScript bridge, then reads the intent extras. The
 * "dataconsent" extra decides whether the page URL comes from that entity or from a
 * DataConsentParser request. After each page load, injected script reports the page's newsletter
 * checkbox to JsObject, which mirrors it into cbNewsLetter. Accept then takes the update-consent
 * path when opened with FROMLOGIN or FROMADDTICKET, or runs RegistrationTask otherwise.
 */
package com.taltelin.hohoapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.logincommon.LoginFinalOperation;
import com.taltelin.hohoapp.model.Customer;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.dataconsent.DataConsentResponseEntity;
import com.taltelin.hohoapp.model.login.LoginResponseEntity;
import com.taltelin.hohoapp.parser.DataConsentParser;
import com.taltelin.hohoapp.parser.RegistrationParser;
import com.taltelin.hohoapp.parser.UpdateConsentParser;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConsentActivity extends AppCompatActivity implements View.OnClickListener {

    WebView wvUserConsent;
    ImageView ivClose;
    TextView tvToolbarTitle;
    TextView tvDataConsent;
    TextView tvEmail;
    TextView tvAccept;
    TextView tvNewsLetter;
    LinearLayout llNewsLetter;
    Button btnAccept;
    Button btnDecline;
    CheckBox cbNewsLetter;
    Activity activity;
    /**
     * Set from intent extras. Together with fromAddTicket it selects the userid URL and the
     * update-consent path, instead of the email URL and registration.
     */
    boolean fromLogin = false;
    boolean fromAddTicket = false;
    /**
     * Supplies the email used in the page URL and in LoginFinalOperation, and is the object
     * RegistrationTask turns into the registration request.
     */
    Customer customer;
    /**
     * Login result from the "loginresponse" extra. The update-consent path reads its registered
     * user id and password-change flag, so it must be present whenever fromLogin or fromAddTicket
     * is set.
     */
    LoginResponseEntity response;
    private String currency;
    private String language;
    private String androidId;
    Intent intent = null;
    private SearchDialog progressdialog;
    /**
     * Keeps loading dialogs from stacking. showProgress sets it, and dismissProgress clears it
     * only after actually dismissing a showing dialog.
     */
    private boolean isDialogVisible = false;
    private TourAttraction tourAttraction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_consent);
        // Assigned before setupStatusbar, which reaches the window through it.
        activity = UserConsentActivity.this;
        setupStatusbar();
        // mappingWidgets must run before webViewSetting and getIntentData, since both use the
        // views it looks up. getIntentData can load a URL, so the WebView client and bridge are
        // installed before it.
        mappingWidgets();
        webViewSetting();
        getIntentData();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void webViewSetting() {
        WebSettings webSettings = wvUserConsent.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        wvUserConsent.setWebViewClient(new WebClientClass());
        wvUserConsent.setFocusableInTouchMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultFontSize(12);
        wvUserConsent.setWebChromeClient(new WebChromeClient());
        // Exposes JsObject to page script under the name "injection". The script injected in
        // onPageFinished calls injection.reportCheckboxState.
        wvUserConsent.addJavascriptInterface(new JsObject(), "injection");
    }

    private void getIntentData() {
        if (getIntent().hasExtra(ConstantUtil.INTENT.FROMLOGIN)) {
            fromLogin = true;
            // For an existing user, Accept and Decline are relabelled to save preferences or
            // cancel, rather than to register.
            btnAccept.setText(R.string.save_prefrences);
            btnDecline.setText(R.string.cancel);
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.FROMADDTICKET)) {
            fromAddTicket = true;
            btnAccept.setText(R.string.save_prefrences);
            btnDecline.setText(R.string.cancel);
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.CUSTOMER)) {
            customer = (Customer) getIntent().getSerializableExtra(ConstantUtil.INTENT.CUSTOMER);
        }
        if (getIntent().hasExtra("loginresponse")) {
            response = (LoginResponseEntity) getIntent().getSerializableExtra("loginresponse");
        }
        // Defaults to an empty TourAttraction, so a missing extra still leaves an object to hand
        // to LoginFinalOperation.
        tourAttraction = new TourAttraction();
        if (getIntent().hasExtra("tourAttraction")) {
            tourAttraction = (TourAttraction) getIntent().getSerializableExtra("tourAttraction");
        }
        // Nothing is loaded unless this extra is present. A null entity falls back to fetching the
        // consent data over the network.
        if (getIntent().hasExtra("dataconsent")) {
            DataConsentResponseEntity response = (DataConsentResponseEntity) getIntent().getSerializableExtra("dataconsent");
            if (response != null) {
                setData(response);
            } else {
                getDataConset();
            }
        }
    }

    private void setData(DataConsentResponseEntity response) {
        String url;
        if (TextUtils.isEmpty(response.getRequeststatus().getResponse().getDataconsenturl())) {
            response.getRequeststatus().getResponse().setDataconsenturl(URLs.dataconsenturl);
        }
        if (fromLogin || fromAddTicket) {
            url = response.getRequeststatus().getResponse().getDataconsenturl() + "?userid=" + this.response.getRequeststatus().getRegisteruserid();
        } else {
            url = response.getRequeststatus().getResponse().getDataconsenturl() + "?email=" + Uri.encode(customer.getEmailAddress(), "@");
        }
        wvUserConsent.loadUrl(url);
    }

    private void getDataConset() {
        // Runs asynchronously. A null result leaves the WebView without a page.
        DataConsentParser.getDataConsent(UDF.generateCommonJsonRequest(activity), response -> {
            if (response != null) {
                setData(response);
            }
        });
    }

    private void mappingWidgets() {
        wvUserConsent = (WebView) findViewById(R.id.wvUserConsent);
        tvToolbarTitle = (TextView) findViewById(R.id.tvWebToolbartitle);
        tvToolbarTitle.setText(R.string.user_consent_title);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setVisibility(View.GONE);
        tvDataConsent = (TextView) findViewById(R.id.tvDataConsent);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvAccept = (TextView) findViewById(R.id.tvAccept);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnDecline = (Button) findViewById(R.id.btnDecline);
        cbNewsLetter = (CheckBox) findViewById(R.id.cbNewsLetter);
        tvNewsLetter = (TextView) findViewById(R.id.tvNewsLetter);
        llNewsLetter = (LinearLayout) findViewById(R.id.llNewsLetter);
        llNewsLetter.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        // These values are read once here and passed to the registration request in
        // RegistrationTask.
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);
        androidId = CommonParamsUtil.getAndroidId(activity);
    }

    private void setupStatusbar() {
        Window window = activity.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Required for the setStatusBarColor call below to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

    }

    /**
     * Shows the loading dialog for each page load, routes link taps to outside apps, and hooks the
     * page checkbox once loading finishes.
     */
    public class WebClientClass extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // Matching uses contains, so a "tel:" anywhere in the URL takes precedence over the
            // later branches. Branches that return true keep the WebView on the consent page.
            if (urlString.contains("tel:")) {
                Intent phone = new Intent("android.intent.action.DIAL", Uri.parse(urlString.trim()));
                startActivity(phone);
                return true;

            } else if (urlString.contains("mailto:")) {
                // A bare "mailto:" splits into a single element, so the method returns false and
                // the WebView loads it itself.
                String mailString[] = urlString.split(":");
                if (mailString != null && mailString.length > 1) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // set the type to 'email'
                    email.setType("message/rfc822");
                    String to[] = {mailString[1].split("\\?")[0]};
                    email.putExtra(Intent.EXTRA_EMAIL, to);
                    // the mail subject
                    email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(email, "Send email..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        DialogUtil.getErrorDialog(activity, "No app found to send mail.").show();
                    } catch (Exception e) {
                        DialogUtil.getErrorDialog(activity, "No app found to send mail.").show();
                    }
                    return true;
                }
                return false;

            } else if (urlString.contains("http://maps.google.co")) {
                Uri gmmIntentUri = Uri.parse(urlString);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // The map link opens only if the Maps app resolves. Otherwise the tap does
                // nothing, because true is still returned.
                if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
                return true;
            } else {
                // Any other link, including ordinary http pages, is handed to an external viewer
                // instead of being loaded here.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                startActivity(myIntent);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
            // Reports the page's chkNewsletter state once now and again on every change, so
            // cbNewsLetter tracks the page. The script assumes that element exists on the loaded
            // page.
            wvUserConsent.loadUrl("javascript:(function() { " +
                    "var ch=document.getElementById('chkNewsletter');" +
                    "injection.reportCheckboxState(ch.checked);" +
                    "function myFunction() {" +
                    "injection.reportCheckboxState(ch.checked); " +
                    "}" +
                    "ch.addEventListener(\"change\", myFunction);" +
                    "})()");
        }
    }

    /**
     * Mirrors the page checkbox into cbNewsLetter, whose state is what Accept sends. The WebView
     * calls this on its own thread, so the checkbox is set on the UI thread.
     */
    private class JsObject {
        @JavascriptInterface
        public void reportCheckboxState(boolean checked) {
            Log.i("TEst", "reportCheckboxState: " + checked);
            runOnUiThread(() -> cbNewsLetter.setChecked(checked));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAccept:
                clickOnAccept();
                break;
            // Both branches show the same dialog. Its OK closes the screen without recording
            // consent, and its Cancel keeps the user here.
            case R.id.btnDecline:
                if (fromLogin || fromAddTicket) {
                    showErrroDialog(getResources().getString(R.string.alert_user_consert));
                } else {
                    showErrroDialog(getResources().getString(R.string.alert_user_consert));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirm dismisses the dialog, then finishes the activity with the slide-down transition.
     * Cancel only dismisses the dialog.
     */
    public void showErrroDialog(String str) {
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.app_name))
                .setContentText(str)
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.push_to_bottom);
                }).showCancelButton(true)
                .setCancelClickListener(Dialog::dismiss)
                .show();
    }

    /**
     * For an existing user, this posts consent as true plus the mirrored newsletter choice for the
     * registered user id. It then either completes login through LoginFinalOperation or, when a
     * password change is required, forwards all extras to ChangePassword. Otherwise, registration
     * runs in RegistrationTask.
     */
    private void clickOnAccept() {
        if (fromLogin || fromAddTicket) {
            JSONObject commonRequest = UDF.generateCommonJsonRequest(activity);
            try {
                commonRequest.put("registeruserid", response.getRequeststatus().getRegisteruserid());
                commonRequest.put("isconsentgiven", true);
                commonRequest.put("isnewslettersubscribed", cbNewsLetter.isChecked());
            } catch (JSONException e) {
                // A failed put is only logged, and the request is still sent.
                e.printStackTrace();
            }
            // On success without a required password change, progressdialog is handed to
            // LoginFinalOperation. Every other outcome dismisses it here.
            showProgress();
            UpdateConsentParser.getUpdateConsent(commonRequest, response -> {
                if (response != null) {
                    if (response.getRequeststatus().getStatus().equalsIgnoreCase("SUCCESS")) {
                        // this.response is the login entity, whereas the lambda's response is the
                        // update-consent result.
                        if (!this.response.getRequeststatus().getPasswordchangerequired()) {
                            if (fromLogin) {
                                new LoginFinalOperation(activity, this.response, customer.getEmailAddress(), tourAttraction, progressdialog);
                            } else if (fromAddTicket) {
                                new LoginFinalOperation(activity, this.response, customer.getEmailAddress(), progressdialog,true);
                            }
                        } else {
                            dismissProgress();
                            Intent intent = new Intent(activity, ChangePassword.class);
                            if (fromLogin) {
                                intent.putExtra(ConstantUtil.INTENT.FROMLOGIN, true);
                            }
                            if (fromAddTicket) {
                                intent.putExtra(ConstantUtil.INTENT.FROMADDTICKET, true);
                            }
                            intent.putExtra("loginresponse", this.response);
                            intent.putExtra(ConstantUtil.INTENT.CUSTOMER, customer);
                            intent.putExtra("tourAttraction", tourAttraction);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.stay, R.anim.push_to_bottom);
                        }
                    } else {
                        dismissProgress();
                        UDF.showSnakBar(tvToolbarTitle, response.getRequeststatus().getError().getErrormessage());
                    }
                } else {
                    dismissProgress();
                    // A null result is treated as no connectivity.
                    UDF.showSnakBar(tvToolbarTitle, getResources().getString(R.string.internet_not_available));
                }
            });
        } else {
            new RegistrationTask().execute();
        }
    }

    /**
     * Does nothing while the activity is finishing or a dialog is already up, so page loads and
     * the Accept request share one non-cancelable dialog.
     */
    public void showProgress() {
        if (!activity.isFinishing()) {
            if (!isDialogVisible) {
                progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                progressdialog.setContentView(R.layout.loading);
                progressdialog.setCancelable(false);
                progressdialog.show();
                View progressbar = progressdialog.findViewById(R.id.loading_icon);
                progressbar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
                isDialogVisible = true;
            }
        }
    }

    /**
     * If the activity is finishing, neither the dialog nor the flag is touched.
     */
    public void dismissProgress() {
        if (!activity.isFinishing()) {
            if (isDialogVisible) {
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                    isDialogVisible = false;
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RegistrationTask extends AsyncTask<Void, Void, Void> {
        RegisterResponse response;
        String loginStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The customer object taken from the intent is modified in place before the
                // request is built from it.
                customer.setIsconsentgiven(true);
                customer.setIsnewslettersubscribed(cbNewsLetter.isChecked());
                response = RegistrationParser.registerParser(activity, URLs.signUpUrl, RequestUtil.generateRegisterJsonRequest(customer), language, currency, androidId);
            } catch (Exception e) {
                // Any failure leaves response null, which onPostExecute reports as no
                // connectivity.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            if (response != null && response.getRequestStatus() != null && response.getRequestStatus().getStatus().equalsIgnoreCase("SUCCESS")) {
                String debugdata = ApplicationPreferences.getValue(ConstantUtil.Prefrences.DEBUGDATA, activity);
                // ADMIN is written only when DEBUGDATA is stored and the email is non-empty. It
                // becomes "true" when the stored text contains the email, and "false" otherwise.
                if (debugdata != null && !customer.getEmailAddress().equals("")) {
                    if (debugdata.contains(customer.getEmailAddress())) {
                        ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "true", activity);
                    } else {
                        ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "false", activity);
                    }
                }
                UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERID, response.getRegisterUserId(), activity);
                UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERFNAME, response.getName(), activity);
                // The status is WithLogin when the returned purchased ticket id equals the
                // customer's ticket reference, ignoring case ("ab12" matches "AB12"). Otherwise it
                // is WithRegistration.
                if (response.getRequestStatus().getPurchasedticketid() != null && response.getRequestStatus().getPurchasedticketid().equalsIgnoreCase(customer.getTicketRefno())) {
                    loginStatus = "WithLogin";
                } else {
                    loginStatus = "WithRegistration";
                }
                UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);
                intent = new Intent(activity, MainActivity.class);
                if (response.getRequestStatus().getPurchasedticketid() != null && response.getRequestStatus().getPurchasedticketid().equalsIgnoreCase(customer.getTicketRefno())) {
                    loginStatus = "WithLogin";
                }
                startActivity(intent);
                finish();
            } else {
                // An ERROR status shows its server message. A non-null response with any other
                // non-success status shows no dialog.
                if (response != null && response.getRequestStatus() != null && response.getRequestStatus().getStatus().equalsIgnoreCase("ERROR")) {
                    DialogUtil.getdialog(response.getRequestStatus().getErrorMessage(), activity);
                }

                if (response == null) {
                    DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);
                }
            }
        }
    }

}

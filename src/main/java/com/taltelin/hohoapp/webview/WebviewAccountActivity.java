/*
 * Shows the privacy policy or terms page in a WebView, chosen by the "intentData" string extra.
 * onCreate colours the status bar, binds the views, then builds the URL from common device
 * parameters and loads it. onResume logs a matching analytics screen. WebClientClass shows a
 * loading dialog at each page start and dismisses it on finish, and hands tel:, mailto: and Google
 * Maps links to other apps. Back and the close icon step back through WebView history before
 * finishing the activity.
 */
package com.taltelin.hohoapp.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.URLs;

public class WebviewAccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Points at this same instance and is used as the Context throughout.
     */
    Activity activity;

    ImageView ivClose;
    WebView wvCommon;
    LinearLayout llMainHtmlContainer;
    Toolbar toolbar_webview_account;
    TextView tvWebToolbartitle;
    /**
     * Set only by showProgress and cleared by dismissProgress, so a repeated page start cannot
     * open a second dialog and a dismiss acts only after a show.
     */
    private boolean isDialogVisible = false;
    /**
     * Replaced by a new translucent dialog on each showProgress call.
     */
    private SearchDialog progressdialog;

    /**
     * url stays null when the extra is absent or matches neither known value, and loadUrl then
     * receives that null.
     */
    String intentData, url;
    String androidId, userId, currency, versionName, language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_account);
        activity = this;

        // Order matters: mappingData uses wvCommon and tvWebToolbartitle, which mappingWidgets
        // binds first.
        setupStatusbar();
        mappingWidgets();
        mappingData();
    }

    private void setupStatusbar() {
        Window window = activity.getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, so older devices keep the default bar
            // colour.
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    private void mappingWidgets() {

        // Created before any page load because showProgress calls isShowing on this field without
        // a null check.
        progressdialog = new SearchDialog(activity);

        llMainHtmlContainer = findViewById(R.id.llMainHtmlContainer);
        wvCommon = findViewById(R.id.wvCommon);
        toolbar_webview_account = findViewById(R.id.toolbar_webview_account);
        ivClose = findViewById(R.id.ivClose);
        tvWebToolbartitle = findViewById(R.id.tvWebToolbartitle);

        ivClose.setOnClickListener(this);
    }

    private void mappingData() {
        if (getIntent().hasExtra("intentData")) {
            intentData = getIntent().getStringExtra("intentData");
        }

        if (intentData != null) {
            // Matching ignores case, so "privacypolicy" also selects this branch.
            if (intentData.equalsIgnoreCase("PrivacyPolicy")) {
                commonParameter();
                // commonParameter must run first to fill language, currency, androidId and
                // versionName; for example, a device language of "DE" arrives here as
                // "&language=EN".
                url = URLs.privacyPolicyUrl + "&language=" + language + "&currency=" + currency + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName;
                tvWebToolbartitle.setText(getResources().getString(R.string.privacy_policy));

            } else if (intentData.equalsIgnoreCase("TermsCondition")) {
                commonParameter();
                url = URLs.termsNConditionUrl + "&language=" + language + "&currency=" + currency + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName;
                tvWebToolbartitle.setText(getResources().getString(R.string.terms_conditions));
            }
        }

        // Settings and the client are installed before loadUrl, so the very first page start
        // already raises the loading dialog.
        webViewSetting();
        wvCommon.loadUrl(url);

    }

    @Override
    public void onClick(View view) {
        if (view == ivClose) {

            onBackPressed();
        }
    }

    private void webViewSetting() {
        wvCommon.getSettings().setLoadWithOverviewMode(true);
        wvCommon.getSettings().setJavaScriptEnabled(true);
        wvCommon.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        wvCommon.getSettings().setAllowFileAccess(true);
        wvCommon.getSettings().setDomStorageEnabled(true);
        // Without this client, the loading dialog and the external link handling would never run.
        wvCommon.setWebViewClient(new WebClientClass());
        wvCommon.setFocusableInTouchMode(true);
        wvCommon.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvCommon.getSettings().setAppCacheEnabled(true);
        wvCommon.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvCommon.getSettings().setDefaultFontSize(12);
        final WebChromeClient client = new WebChromeClient();
        wvCommon.setWebChromeClient(client);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    private void commonParameter() {
        versionName = CommonParamsUtil.getVersion(activity);
        androidId = CommonParamsUtil.getAndroidId(activity);
        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);
        // Only "IT", "FR", "ES" and "EN" pass, compared case-sensitively; "it" or "DE" become
        // "EN". getLanguage must return non-null, since equals is called on it.
        if (!language.equals("IT") && !(language.equals("FR")) && !(language.equals("ES")) && !(language.equals("EN")))
            language = "EN";
    }

    @Override
    public void onBackPressed() {

        // A user who followed links inside the page returns through those pages before the
        // activity closes.
        if (wvCommon.canGoBack()) {
            wvCommon.goBack();
        } else {
            activity.finish();
            // Called right after finish to replace the default exit animation with the slide-down
            // one.
            overridePendingTransition(R.anim.stay, R.anim.push_to_bottom);
        }
    }

    public class WebClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Fires for every page, including links followed inside the WebView, each raising the
            // loading dialog.
            showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //If the URL is a phone number, open the phone dialler instead of loading it.
            if (url.contains("tel:")) {
                // Returning true below stops the WebView from trying to load the tel: link itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.toString().trim()));
                startActivity(intent);
                return true;
            }
            if (url.contains("mailto:")) {

                // Splitting "mailto:name?subject=Hi" on ':' gives ["mailto", "name?subject=Hi"],
                // and the address is then cut at '?' to "name".
                String[] mailTo = url.split(":");

                // For a bare "mailto:", split drops the trailing empty string, so the length is 1
                // and the method falls through to return false.
                if (mailTo != null && mailTo.length > 1) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type narrows the chooser to apps that handle email
                    // messages.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo[1].split("\\?")[0]});
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        // If starting the chooser throws, an error dialog is shown instead and the
                        // link still counts as handled.
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    } catch (Exception e) {
                        DialogUtil.getErrorDialog(activity, "No app found to send mail.").show();
                    }
                    return true;
                }
            } else if (url.contains("http://maps.google.co")) {
                Uri mapsUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
                // Pinning the intent to the Maps package makes resolveActivity return null when
                // that app is not installed.
                mapIntent.setPackage("com.google.android.apps.maps");
                //Check if the google maps app is present in the phone or not.
                if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else
                    wvCommon.loadUrl(url); //If not present in the device then load the default url from web.
                // Both paths return true, so the WebView does not load the link a second time on
                // its own.
                return true;
            }

            // Any other URL returns false and loads in this WebView as usual.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the dialog that onPageStarted opened for this page.
            dismissProgress();
        }
    }

    public void dismissProgress() {
        // Every check must pass, so nothing happens while the activity is finishing or when
        // showProgress never opened the dialog.
        if (!activity.isFinishing() && isDialogVisible && progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
            isDialogVisible = false;

        }
    }

    public void showProgress() {
        // Guards against stacking a second dialog when another page start, such as a redirect,
        // arrives before the previous page finished.
        if (!activity.isFinishing() && !isDialogVisible && !progressdialog.isShowing()) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            // Non-cancelable, so the back key cannot close the dialog while a page loads.
            progressdialog.setCancelable(false);
            progressdialog.show();
            // The loading layout must contain loading_icon, or startAnimation below is called on
            // null.
            ImageView loading_icon = progressdialog.findViewById(R.id.loading_icon);
            loading_icon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));

            isDialogVisible = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen logs another screen view; a missing
        // or unknown intentData logs nothing.
        if (intentData != null) {
            if (intentData.equalsIgnoreCase("PrivacyPolicy")) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.PRIVACYPOLICYSCREEN, "", "");
            } else if (intentData.equalsIgnoreCase("TermsCondition")) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.TERMSNCONDITIONSCREEN, "", "");
            }
        }

    }
}

/*
 * Shows one of several information pages in a WebView, picked by the "intentData" string extra of
 * the launching Intent. onCreate styles the status bar, binds the views, then builds the page URL
 * and loads it; most URLs get language, device id and app version query parameters, gathered by
 * commonParameter. The nested WebViewClient shows a loading dialog when a page starts and
 * dismisses it when it finishes; showProgress and dismissProgress share the progressdialog and
 * isDialogVisible state between those callbacks. It also routes tel:, mailto: and Google Maps
 * links to other apps, and back navigation walks WebView history before closing the screen.
 */
package com.taltelin.hohoapp.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.DrawerActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.URLs;

public class WebviewContentActivity extends DrawerActivity implements View.OnClickListener {
    Activity activity;
    LinearLayout llMainHtmlContainer;
    WebView wvCommon;
    Toolbar toolbar_webview;
    String url,intentData;
    ImageView ivMenu;
    TextView tvWebToolbartitle;
    String language,androidId,versionName,userId,currency;
    private SearchDialog progressdialog;
    /**
     * Set only by showProgress and cleared only by dismissProgress, so a page start that fires
     * while the dialog is up does not open a second one.
     */
    private boolean isDialogVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_content);
        activity = this;
        setupStatusbar();
        mappingWidgets();
        // Must run after mappingWidgets, because it writes the toolbar title and loads into
        // wvCommon, which stay null until they are bound.
        mappingData();
    }
    private void setupStatusbar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    private void mappingWidgets() {
        super.hideDefaultToolbar();
        progressdialog = new SearchDialog(activity);
        llMainHtmlContainer = (LinearLayout) findViewById(R.id.llMainHtmlContainer);
        wvCommon = (WebView) findViewById(R.id.wvCommon);
        toolbar_webview = (Toolbar) findViewById(R.id.toolbar_webview);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        tvWebToolbartitle = (TextView) findViewById(R.id.tvWebToolbartitle);
        ivMenu.setOnClickListener(this);
    }

    private void mappingData() {
        Intent intent = getIntent();
        if(intent.hasExtra("intentData")){
            intentData = intent.getStringExtra("intentData");
        }
        if(intentData!=null){
            // Matching ignores case, so an extra of "FAQ" or "CONTACTUS" picks the same branch as
            // the lowercase form.
            if(intentData.equalsIgnoreCase("contactUs")){
                commonParameter();
                // With language "EN" this gives contactUsUrl followed by
                // "?language=EN&devicetype=android&devicetoken=<android id>&appversion=<version
                // name>".
                url = URLs.contactUsUrl+"?language="+language+"&devicetype=android"+"&devicetoken="+androidId+"&appversion="+versionName;
                tvWebToolbartitle.setText(getResources().getString(R.string.title_activity_contact_us));
            }else if(intentData.equalsIgnoreCase("AboutUs")){
                commonParameter();
                url = URLs.aboutUsUrl+"?language="+language+"&devicetype=android"+"&devicetoken="+androidId+"&appversion="+versionName;
                tvWebToolbartitle.setText(getResources().getString(R.string.title_activity_about_us));
            }else if(intentData.equalsIgnoreCase("faq")){
                commonParameter();
                url = URLs.faqUrl+"?language="+language+"&devicetype=android"+"&devicetoken="+androidId+"&appversion="+versionName;
                tvWebToolbartitle.setText(getResources().getString(R.string.title_activity_faq));
            }else if(intentData.equalsIgnoreCase("ServiceInformation")){
                // No commonParameter call here, so the service information URL is loaded exactly
                // as the constant holds it.
                url = URLs.serviceInfoUrl;
                tvWebToolbartitle.setText(getResources().getString(R.string.service_information));
            }else if(intentData.equalsIgnoreCase("PrivacyPolicy")){
                commonParameter();
                // Parameters start with "&" rather than "?", so they extend whatever query the
                // constant already has; currency is added too, and no title is set, so the toolbar
                // keeps its layout text.
                url = URLs.privacyPolicyUrl+"&language="+language+"&currency="+currency+"&devicetype=android"+"&devicetoken="+androidId+"&appversion="+versionName;;
            }else if(intentData.equalsIgnoreCase("TermsCondition")){
                commonParameter();
                url = URLs.termsNConditionUrl+"&language="+language+"&currency="+currency+"&devicetype=android"+"&devicetoken="+androidId+"&appversion="+versionName;;
            }
        }
        // Settings and the WebViewClient are applied before loadUrl, so the first load already
        // uses JavaScript, DOM storage and the progress callbacks.
        webViewSetting();
        wvCommon.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once; PrivacyPolicy and TermsCondition send no screen
        // tracking.
        if(intentData!=null){
            if(intentData.equalsIgnoreCase("contactUs")){
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.CONTACTUS, "", "");
            }else if(intentData.equalsIgnoreCase("AboutUs")){
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.ABOUTUS, "", "");
            }else if(intentData.equalsIgnoreCase("faq")){
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.FAQ, "", "");
            }else if(intentData.equalsIgnoreCase("ServiceInformation")){
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.SERVICEINFORMATION, "", "");
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The parent handles its own views first; only the menu icon, matched by identity, toggles
        // the drawer.
        if (view == ivMenu) {
            super.toggleDrawer();
        }
    }

    private void webViewSetting() {
        wvCommon.getSettings().setLoadWithOverviewMode(true);
        wvCommon.getSettings().setJavaScriptEnabled(true);
        wvCommon.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        wvCommon.getSettings().setAllowFileAccess(true);
        wvCommon.getSettings().setDomStorageEnabled(true);
        wvCommon.setWebViewClient(new WebClientClass());
        wvCommon.setFocusableInTouchMode(true);
        wvCommon.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvCommon.getSettings().setAppCacheEnabled(true);
        wvCommon.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvCommon.getSettings().setDefaultFontSize(12);
        wvCommon.setWebChromeClient(new WebChromeClient());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item behaves like back, which may only step back in WebView history rather than
        // close the screen.
        onBackPressed();
        overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_in);
        return super.onOptionsItemSelected(item);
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
        // A language outside the four supported codes, such as "DE", falls back to "EN", so the
        // page is always requested in a supported language.
        if (!language.equals("IT") && !language.equals("FR") && !language.equals("ES") && !language.equals("EN")) {
            language = "EN";
        }
    }


    public class WebClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // showProgress does nothing while a dialog is already visible, so repeated page starts
            // for one navigation still show a single dialog.
            showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Uses contains rather than a prefix test, so any URL with "tel:" anywhere in it opens
            // the dialer and the WebView does not load it.
            if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.toString().trim()));
                startActivity(intent);
                return true;
            }else if (url.contains("mailto:")) {
                // For "mailto:x?subject=y" the split on ":" gives "x?subject=y", and the split on
                // "?" below keeps only "x" as the recipient; any subject in the link is replaced
                // by the app name.
                String[] strings = url.split(":");
                if (strings != null && strings.length > 1) {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                            strings[1].split("\\?")[0]
                    });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    try {
                        // If no app can send the email, an error dialog is shown instead, and the
                        // link is still reported as handled.
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    } catch (Exception e) {
                        Dialog dialog = DialogUtil.getErrorDialog(activity, "No app found to send mail.");
                        dialog.show();
                    }
                    return true;
                }
            }
            else if (url.contains("http://maps.google.co")) {
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                    return true;
                } else{
                    // No maps app installed, show the map page in the WebView
                    wvCommon.loadUrl(url);
                    return true;
                }

            }
            // False lets the WebView load the URL itself, which also covers a bare "mailto:" whose
            // split yields one piece and skips the block above.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
        }
    }
    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history, so the activity closes only from the first
        // page loaded.
        if (wvCommon.canGoBack()) {
            wvCommon.goBack();
        } else {
            activity.finish();
            overridePendingTransition(R.anim.stay,R.anim.push_to_right);
        }
    }

    public void dismissProgress() {
        // Skipped once the activity is finishing, so no dialog is touched while the window is
        // being torn down.
        if (!activity.isFinishing())
        {
            // Checking the flag together with isShowing keeps a repeat call, such as a second page
            // finish, from dismissing twice.
            if (isDialogVisible && progressdialog!=null && progressdialog.isShowing()) {
                progressdialog.dismiss();
                isDialogVisible = false;
            }
        }
    }

    public void showProgress() {
        // The dialog made in mappingWidgets only serves this first isShowing check; each real
        // display builds a fresh translucent SearchDialog.
        if (!activity.isFinishing() && !isDialogVisible && !progressdialog.isShowing()) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            // The icon is looked up after show so the loading layout is already inflated, then the
            // flip animation is started on it.
            View imageView = progressdialog.findViewById(R.id.loading_icon);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
            imageView.startAnimation(animation);
            // Marks the dialog as owned by the page lifecycle so the next onPageFinished call can
            // dismiss it.
            isDialogVisible = true;
        }
    }
}

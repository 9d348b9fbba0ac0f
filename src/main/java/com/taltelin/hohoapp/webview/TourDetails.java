/*
 * Loads a start URL from the launching Intent into a WebView and reacts to link navigations in
 * WebClientClass by their URL markers. These markers cover dialling numbers, storing a user id and
 * email read from a redirect, opening native forgot-password or registration screens, routing PDF
 * and map links, and fetching tickets. onCreate calls commonParameter, mappingWidget,
 * setupToolbar, getIntentData and setUpWebview in that order, because each reads fields or views
 * that an earlier step sets. The page flags securePayment, reviewOrder and isThanksYou, together
 * with a cart count that arrives as a sticky EventBus Integer, decide whether the cart badge and
 * bottom button show. Most exits go through parseProduct, which refreshes product data, prunes
 * downloaded product folders, stores a login status, may route onward and then finishes.
 */
package com.taltelin.hohoapp.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltelin.hohoapp.ForgotPasswordActivity;
import com.taltelin.hohoapp.MainActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.RegisterActivity;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.commonasync.CartCountAsync;
import com.taltelin.hohoapp.commonasync.ParseWishList;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.parser.ProductParser;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;
import com.taltelin.hohoapp.purchase.PdfDownloaderTask;
import com.taltelin.hohoapp.purchase.PdfViewerActivity;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.PermissionUtil;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Activity that loads tour detail, cart and checkout pages in a WebView.
*/

public class TourDetails extends AppCompatActivity implements View.OnClickListener {

    //Permission code and String Array
    public static final int EXTERNAL_STORAGE = 53;
    /**
     * Both storage permissions are requested together under request code EXTERNAL_STORAGE, and
     * onRequestPermissionsResult matches on that code before it starts the ticket download.
     */
    private static String[] PERMISSIONS_STORAGE_GROUP = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Start address taken from the buyNow or reviewOrder extra. It stays null when neither extra
     * is present, and setUpWebview then loads nothing.
     */
    String url = null;
    /**
     * Set only by the presence of the fromForgot extra. With fromSignUp, it decides whether a
     * signed-out user is sent to MainActivity from the buy button or the error dialog.
     */
    boolean fromForgot = false;
    /**
     * getIntentData sets this true whether or not the from extra exists; only the from field
     * depends on that extra.
     */
    boolean fromSignUp = false;
    /**
     * Null or empty means signed out. It is read at start from CommonParamsUtil and can be
     * replaced mid-session by the userid parsed from a navigated URL.
     */
    String userId = null;
    String androidId;
    String currency, language;
    /**
     * Result of the last ProductParser call. If that call throws, the earlier value stays in
     * place, starting with an empty response, and onPostExecute reads it.
     */
    BuiltMyTripResponse builtMyTripResponse = new BuiltMyTripResponse();
    Button btnBuy;
    WebView wvTourDetails;
    ImageView ivBack;
    ImageView ivShoppingCart;
    TextView tvToolbarTitle;
    /**
     * Login status written to preferences after a successful product refresh. It becomes WithLogin
     * when at least one purchased product still has an attraction record, otherwise
     * WithRegistration.
     */
    String loginStatus = "WithRegistration";
    ArrayList<PurchasedEntity> alPurchased = new ArrayList<>();
    TourAttractionsDB tourAttractionsDatabase;
    PurchasedDB purchasedDB;
    TourAttraction tourAttraction;
    PurchasedEntity purchasedEntity;

    TextView tvCartItemCount;
    RelativeLayout rlCart;

    /**
     * Static, so it is shared by every TourDetails instance and keeps its value after this one
     * finishes. The buy, back and error-dialog paths set it true.
     */
    public static boolean boolTourDetails ;
    // for check review order Screen
    boolean reviewOrder = false;
    /**
     * True while the last overridden navigation was a securepayment.aspx page. With reviewOrder
     * and isThanksYou, it lets setCartCount show the bottom button when the cart is empty.
     */
    boolean securePayment = false;
    /**
     * Set once onPageFinished sees thankyou.aspx and never cleared in this class. parseProduct
     * starts a follow-up screen only when it is true.
     */
    boolean isThanksYou;
    String from = null;
    /**
     * Records whether showProgress put up the current dialog. Repeated page starts therefore do
     * not stack dialogs, and dismissProgress closes only one it marked visible.
     */
    private boolean isDialogVisible;
    /**
     * Replaced by a fresh translucent SearchDialog each time showProgress shows one. The instance
     * built in mappingWidget only serves the first isShowing check.
     */
    private SearchDialog progressdialog;
    /**
     * Set to this at the top of onCreate, because every helper and inner class uses it as its
     * Context.
     */
    public TourDetails activity;
    /**
     * Copy of the start URL, made when setUpWebview loads it.
     */
    String mainUrl;
    /**
     * Last downloadticket.aspx request seen by shouldInterceptRequest. onRequestPermissionsResult
     * reads it after the permission prompt, so it must still hold that URL when the user answers.
     */
    String ticketUrl;
/**
 * URL passed to the latest onPageStarted. It is forwarded as the url extra when a page asks for
 * the forgot-password or registration screen.
 */
String pageStartUrl = null;
/**
 * Non-null when the activity was launched with the ExploreMap extra; MainActivity then receives
 * the explore-map extras.
 */
String exploreMap =null;
    /**
     * Product id and tour date parsed from a cartactivity.aspx link. parseProduct passes them to
     * MainActivity only when both are non-null.
     */
    String launchProductId =null;
    String launchProductDate =null;
    /**
     * Default name, overwritten in commonParameter before either database helper is built.
     */
    String dbName = "hoho.sqlite";

    /**
     * Mirrors whether userId was non-empty at start. The buy button clears it before refreshing
     * products.
     */
    boolean isLoggedIn = false;
    /**
     * Set when a cartactivity.aspx launch link is handled. It switches the thank-you routing in
     * parseProduct to MyPurchaseActivity.
     */
    boolean isLaunchTour = false;
    /**
     * Analytics screen name chosen from the launch extras. trackScreen reports only the
     * TOURDETAILS and SHOPINGCART values.
     */
    String fromScreenTrack = "";

    /**
     * Last count delivered by the sticky EventBus event. It is zero until the first event, so the
     * badge starts hidden and a cart tap shows the empty-cart dialog.
     */
    private int cartCount = 0;

    //region ::::::::::::::: onCreate Native Method :::::::::::::::
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_details);

        activity = TourDetails.this;
        //status bar color
        setupStatusbar();

        commonParameter();

        //Find Component
        mappingWidget();

        //setup toolbar
        setupToolbar();

        //Get IntentData
        getIntentData();

        //Enable Javascript and other things
        setUpWebview();
    }
    //endregion native method

    //region ::::::::::::::: StatusBar Color :::::::::::::::
    private void setupStatusbar() {
        Window window = activity.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, so older devices keep their default bar
            // color.
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
    //endregion status bar color

    //region ::::::::::::::: ToolBar Setup :::::::::::::::
    private void setupToolbar() {
        // The badge shows only for a signed-in user with a positive count: userId set and
        // cartCount 3 shows "3". A signed-out user never sees it.
        if(userId!= null){
            if (cartCount > 0) {
                tvCartItemCount.setVisibility(View.VISIBLE);
                tvCartItemCount.setText(""+cartCount);

            } else {
                tvCartItemCount.setVisibility(View.GONE);
            }
        }else{
            tvCartItemCount.setVisibility(View.GONE);
        }

        // Clears the title on every call. Navigation handlers that want a fixed title set it after
        // calling this, and showHTML later fills it from the page title.
        tvToolbarTitle.setText("");
    }
    //endregion toolbar

    private void getCartCount(){
        // Asks for the count by device id alone, as JSON like {"deviceid":"D"}. The override only
        // calls super, so the badge changes only through setCartCount, fed by eventBusCartCount.
        String deviceID = CommonParamsUtil.getAndroidId(activity);
        String idJson = "{\"deviceid\":\"" + deviceID + "\"}";
        try {
            new CartCountAsync(activity, idJson) {
                @Override
                protected void onPostExecute(RegisterResponse result) {
                    super.onPostExecute(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // A failure to start the task is only logged, and the badge keeps its previous value.
            e.printStackTrace();
        }
    }

    //region ::::::::::::::::::: Common Parameter Data Getting  :::::::::::::::::::
    private void commonParameter() {
        androidId = CommonParamsUtil.getAndroidId(activity);
        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);

        // Any language other than IT, FR, ES or EN falls back to EN. For example, DE becomes EN,
        // which also selects the hoho/en folder that parseProduct prunes.
        if(!language.equals("IT") && !language.equals("FR") && !language.equals("ES") && !language.equals("EN")){
            language = "EN";
        }

        // Both database helpers open the database named by CommonParamsUtil rather than the
        // default hoho.sqlite.
        dbName = CommonParamsUtil.getDatabaseName(activity);
        //Db Instance
        purchasedDB = new PurchasedDB(activity, dbName);
        tourAttractionsDatabase = new TourAttractionsDB(activity, dbName);

        // TextUtils.isEmpty treats null and the empty string alike, so either one counts as signed
        // out here.
        if (!TextUtils.isEmpty(userId)) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
    }
    //endregion ::::::::::::::::::::::common Parameter Data Getting ::::::::::::::::
    //region ::::::::::::::::::: onResume Native Method :::::::::::::::::::
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen on every resume, including returns from the dialer, maps or a PDF
        // viewer.
        trackScreen();
    }

    private void trackScreen() {
        // Nothing is reported when the activity was launched without buyNow or reviewOrder,
        // because fromScreenTrack then stays empty.
        if (!TextUtils.isEmpty(fromScreenTrack)) {
            if (fromScreenTrack.equalsIgnoreCase(GoogleAnalyticsTags.Tracking.TOURDETAILS)) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.TOURDETAILS, "", "");
            }
            if (fromScreenTrack.equalsIgnoreCase(GoogleAnalyticsTags.Tracking.SHOPINGCART)) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.SHOPINGCART, "", "");
            }
        }
    }
    //endregion onResume

    //region ::::::::::::::::::: getIntentData ::::::::::::::::::::
    public void getIntentData() {
        // The checks run in order, so when both buyNow and reviewOrder are present, the
        // review-order URL and SHOPINGCART tracking win.
        if (getIntent().hasExtra("buyNow")) {
            fromScreenTrack = GoogleAnalyticsTags.Tracking.TOURDETAILS;
            url = getIntent().getStringExtra("buyNow");
        }
        if (getIntent().hasExtra("fromForgot")) {
            fromForgot = true;
        }
        if (getIntent().hasExtra("reviewOrder")) {
            fromScreenTrack = GoogleAnalyticsTags.Tracking.SHOPINGCART;
            url = getIntent().getStringExtra("reviewOrder");
            // Called again because the toolbar was set up before the intent was read. cartCount is
            // still 0 here, since EventBus registration happens later in onStart, so the badge
            // stays hidden.
            setupToolbar();
        }
        // Both branches set fromSignUp to true; only the from field depends on the extra.
        if (getIntent().hasExtra("from")) {
            fromSignUp = true;
            from = getIntent().getStringExtra("from");
        } else {
            fromSignUp = true;
        }
        //IntentExtra to open explore map

        if (getIntent().hasExtra("ExploreMap")) {

            exploreMap = getIntent().getStringExtra("ExploreMap");

        }
    }
    //endregion ::::::::::::::::::: getIntentData ::::::::::::::::::::

    //region ::::::::::::::::::: mapping identifiers  ::::::::::::::::::::
    private void mappingWidget() {
        //Progress Dialog
        progressdialog = new SearchDialog(activity);

        //Toolbar component
        ivBack =  findViewById(R.id.ivBack);
        ivShoppingCart =  findViewById(R.id.ivShoppingCart);
        tvToolbarTitle =  findViewById(R.id.tvToolbarTitle);

        tvCartItemCount =  findViewById(R.id.tvCartItemCount);
        rlCart =  findViewById(R.id.rlCart);

        wvTourDetails =  findViewById(R.id.wvTourDetail);
        btnBuy =  findViewById(R.id.btnBuy);
        // The button stays hidden until a thank-you page, a ticket download, or setCartCount on a
        // payment or review page shows it.
        btnBuy.setVisibility(View.GONE);
        // Click Listeners
        tvCartItemCount.setOnClickListener(this);

        btnBuy.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlCart.setOnClickListener(this);
    }
    //endregion ::::::::::::::::::::mapping Identifier ::::::::::::::::::::

    private void setUpWebview() {
        WebSettings webSettings = wvTourDetails.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // JavaScript must stay enabled for the HTMLOUT bridge call that onPageFinished injects.
        wvTourDetails.getSettings().setJavaScriptEnabled(true);
        wvTourDetails.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvTourDetails.getSettings().setAllowFileAccess(true);
        wvTourDetails.setClickable(true);
        wvTourDetails.setFocusableInTouchMode(true);
        wvTourDetails.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT. onPageFinished uses it
        // to send the page markup back so the toolbar title can be set.
        wvTourDetails.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        WebViewClient webViewClient = new WebClientClass();
        wvTourDetails.setWebViewClient(webViewClient);

        // Alert and prompt calls from the page are only logged and cancelled. Returning true tells
        // the WebView the call was handled, so no dialog is drawn.
        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.i("testGt", "onJsPrompt: "+message);
                result.cancel(); // Cancel operation
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("test", "onJsPrompt: "+message);
                result.cancel(); // Cancel operation
                return true;
            }
        };

        wvTourDetails.setWebChromeClient(webChromeClient);
        // With no signed-in user, the cache, form data, history and all cookies are wiped before
        // the first load, so state from an earlier session does not carry into the pages.
        if (userId == null) {
            wvTourDetails.clearCache(true);
            wvTourDetails.clearFormData();
            wvTourDetails.clearHistory();
            CookieSyncManager.createInstance(activity);
            CookieManager.getInstance().removeAllCookie();
        }

        // Nothing is loaded when no start URL came with the intent.
        if (url != null) {
            Log.d("URLtoLoad:", url);
            mainUrl = url;
            wvTourDetails.loadUrl(mainUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuy:
                // Signed in: products are refreshed through parseProduct, which finishes this
                // activity when done and routes onward only after a thank-you page.
                if (userId != null) {
                    isLoggedIn = false;
                    boolTourDetails = true;
                    showProgress();
                    new parseProduct().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Signed out: fromSignUp is always true after getIntentData, so MainActivity
                    // starts, carrying the explore-map extras when exploreMap was given, and then
                    // this activity finishes.
                    if (fromForgot || fromSignUp) {
                        boolTourDetails = true;

                        Intent intent = new Intent(activity, MainActivity.class);
                        if ((exploreMap != null)) {
                            intent.putExtra("ExploreMap", "ExploreMap");
                            intent.putExtra("exploreMapEntry", "exploreMapEntry");
                        }

                        startActivity(intent);

                    }
                    finish();
                }

                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvCartItemCount:
                // The badge forwards taps to the cart container, so both behave the same.
                rlCart.performClick();
                break;
            case R.id.rlCart:
                // The cart opens only when online and the last known count is positive. It reopens
                // this activity with the review-order URL, e.g.
                // reviewOrderUrl?userid=U&deviceid=D, and closes the current one.
                if (UDF.isOnline(activity)) {
                    if (cartCount > 0) {
                        Intent intent = new Intent(activity, TourDetails.class);
                        intent.putExtra("reviewOrder" , URLs.reviewOrderUrl + "?userid=" + userId +
                                "&deviceid=" + androidId);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        SweetAlertDialog dialog = DialogUtil.getErrorDialog(activity, R.string.shopping_cart_empty);
                        dialog.show();
                    }
                } else {
                    SweetAlertDialog dialog = DialogUtil.getErrorDialog(activity, R.string.internet_not_available);
                    dialog.show();
                }
                break;
            default:

                break;
        }
    }

    public void dismissProgress() {
        // Skipped while the activity is finishing, and it closes only a dialog that this class
        // marked visible.
        if (!activity.isFinishing()) {
            if (isDialogVisible && progressdialog != null
                    && progressdialog.isShowing()) {
                progressdialog.dismiss();
                isDialogVisible = false;
            }
        }
    }

    public void showProgress() {
        // show a new progress dialog only if none is visible
        if (!activity.isFinishing()) {
            // Both the flag and isShowing must report no dialog before a new one is built, which
            // replaces the previous dialog object.
            if (!isDialogVisible && !progressdialog.isShowing()) {
                progressdialog = new SearchDialog(activity,
                        android.R.style.Theme_Translucent_NoTitleBar);
                progressdialog.setContentView(R.layout.loading);
                progressdialog.setCancelable(false);
                progressdialog.show();
                Animation startAnimation = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
                // The loading layout must contain loading_icon, because the result of findViewById
                // is used without a null check.
                progressdialog.findViewById(R.id.loading_icon).startAnimation(startAnimation);
                isDialogVisible = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Signed-in users wait for ParseWishList with the progress dialog up, and the activity
        // finishes only in its onPostExecute. Signed-out users leave at once.
        if (!(userId == null)) {
            boolTourDetails = true;
            new ParseWishList(activity) {
                @Override
                protected void onPreExecute() {
                    showProgress();
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    dismissProgress();
                    activity.finish();

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            activity.finish();
        }
    }


    //region :::::::::::::::: Webview Client :::::::::::::::
    public class WebClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start shows the loading dialog; onPageFinished or onReceivedError must
            // dismiss it.
            showProgress();
            pageStartUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page triggers a new cart count request, whose count arrives later
            // through the sticky event.
            getCartCount();
            dismissProgress();
            // Injects a script that hands the whole document markup to HTMLOUT.showHTML, which
            // sets the toolbar title from the page title.
            wvTourDetails.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            // Sets fixed titles for traveller details and thank-you pages; showHTML may replace
            // them with the page title afterwards. The thank-you page also sets isThanksYou, shows
            // the plan-next-trip button and hides back, so the user leaves through that button.
            if (url.contains("travellerdetails.aspx")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.traveller_details));
            } else if (url.contains("thankyou.aspx")) {

                isThanksYou = true;
                tvToolbarTitle.setText(activity.getResources().getString(R.string.thankyou));
                btnBuy.setVisibility(View.VISIBLE);
                btnBuy.setText(activity.getResources().getString(R.string.plan_next_trip));
                ivBack.setVisibility(View.INVISIBLE);
            }


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL, and false lets it load. Only
            // tel:, contishopping, PDF and map links return true, and the first two return before
            // any other check runs.
            Log.i("TourDetails", "shouldOverrideUrlLoading: " + url);
            // A tel: link opens the dialer with the number filled in instead of loading in the
            // page.
            if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.trim()));
                startActivity(intent);
                return true;
            } else if (url.contains("productdetails.aspx")) {
                setupToolbar();
            } else if (url.contains("openinapp=contishopping")) {
                // A continue-shopping link closes this screen and returns to whatever started it.
                finish();
                return true;
            } else if (url.contains("thankyou.aspx")) {
                btnBuy.setVisibility(View.VISIBLE);
                btnBuy.setText(activity.getResources().getString(R.string.plan_next_trip));
                setupToolbar();
            } else {
                setupToolbar();
            }
            // This runs after setupToolbar cleared the title, so these fixed titles hold until
            // showHTML replaces them.
            if (url.contains("travellerdetails.aspx")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.traveller_details));
            } else if (url.contains("thankyou.aspx")) {
                Analytics.screenTracking(activity,GoogleAnalyticsTags.Tracking.THANKYOU,"","");
                tvToolbarTitle.setText(activity.getResources().getString(R.string.thankyou));
                btnBuy.setVisibility(View.VISIBLE);
                btnBuy.setText(activity.getResources().getString(R.string.plan_next_trip));
            }
            // The flags are recomputed on every overridden navigation, so leaving
            // securepayment.aspx or revieworder.aspx clears them. setCartCount reads them the next
            // time a count arrives.
            if (url.contains("securepayment.aspx")) {
                securePayment = true;
            } else {
                securePayment = false;
            }
            // Repeats the report for the launch screen, not one for the new page.
            trackScreen();

            if (url.contains("revieworder.aspx")) {
                reviewOrder = true;
            } else {
                reviewOrder = false;
            }

            if (url.contains("thankyou.aspx")) {
                btnBuy.setVisibility(View.VISIBLE);
                btnBuy.setText(activity.getResources().getString(R.string.plan_next_trip));
            }

            // An error page shows a dialog whose confirm button closes this activity. The URL
            // itself still loads, because this branch does not return.
            if (url.contains("errorpage.aspx")) {

                SweetAlertDialog sweetAlertDialog = DialogUtil.getErrorDialog(activity, R.string.error);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                })
                        .show();

            } else if (url.contains("userid=") && url.contains("emailid")) {
                // Parses a sign-in redirect in which emailid comes before userid and the two are
                // joined by &. For ...?emailid=E&userid=U the substring is emailid=E&userid=U,
                // giving E as the email and U as userId. Another order or a missing value makes an
                // index here throw.
                String substring = url.substring(url.indexOf("emailid"));
                String[] splits = substring.split("\\&");
                String[] emailArray = splits[0].split("\\=");
                String emailID = emailArray[1];
                String[] useridarr = splits[1].split("\\=");
                userId = useridarr[1];

                // If the stored debugData string contains the email, the admin preference is set
                // to true, otherwise to false. Nothing changes when debugData is missing or the
                // email is empty.
                String value = ApplicationPreferences.getValue("debugData", null, activity);
                if (value != null && !emailID.equals("")) {
                    if(value.contains(emailID)){
                        ApplicationPreferences.setValue("admin","true",activity);
                    }else{
                        ApplicationPreferences.setValue("admin","false",activity);
                    }

                }

                // The parsed id is persisted so later screens see a signed-in user, and the email
                // is stored under the first-name key.
                UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERID, userId, activity);
                UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERFNAME, emailID, activity);
            } else if (url.contains("openinapp=forgotpassword")) {
                // Forgot-password and registration links open native screens and pass
                // pageStartUrl. At this point pageStartUrl still holds the last page that started
                // loading, because onPageStarted has not yet run for the new URL.
                Intent forgotPassword = new Intent(activity, ForgotPasswordActivity.class);
                forgotPassword.putExtra("forgotPassword", true);
                forgotPassword.putExtra("url",pageStartUrl);
                startActivity(forgotPassword);
            } else if (url.contains("openinapp=registeruser")) {
                Intent registeruser = new Intent(activity, RegisterActivity.class);
                registeruser.putExtra(ConstantUtil.INTENT.REGISTERUSER, true);
                registeruser.putExtra("url",pageStartUrl);
                startActivity(registeruser);
            }

            // A cart launch link needs productid and tourdate as the second and third query
            // parameters: cartactivity.aspx?doaction=A&productid=P&tourdate=D yields P and D.
            // parseProduct then runs and finishes this activity.
            if (url.contains("cartactivity.aspx") && url.contains("doaction") && url.contains("productid") && url.contains("tourdate")){
                String[] splitUrl= url.split("\\?");
                String[] params = splitUrl[1].split("\\&");
                String[] productId = params[1].split("\\=");
                String[] tourDate = params[2].split("\\=");
                launchProductId = productId[1];
                launchProductDate = tourDate[1];
                isLaunchTour = true;
                new parseProduct().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }

            // A URL containing .pdf in any case is shown through the Google Drive embedded viewer
            // instead of being loaded directly.
            if (url.toLowerCase().contains(".pdf")) {
                wvTourDetails.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
                setupToolbar();
                return true;
            } else if (url.contains("/maps/")) {
                // Map links open in Google Maps when it is installed; otherwise the same URL is
                // loaded in this WebView.
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    wvTourDetails.loadUrl(url);
                }
                return true;
            }
            return false;
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {

            // Runs off the UI thread for every resource request. A ticket download is noticed here
            // and the permission check is posted to the main thread, because it touches dialogs
            // and views. The request itself still goes through the default handling.
            if (url.contains("/downloadticket.aspx")) {
                dismissProgress();
                ticketUrl = url;
                new Handler(getMainLooper()).post(() -> checkForStoragePermission(ticketUrl));
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with a blank one and shows an error dialog. Confirming
            // takes the same exits as the buy button, except that the signed-out path also shows
            // progress before leaving.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("onReceiveError:", "::" + description);
            dismissProgress();
            wvTourDetails.loadUrl("about:blank");
            wvTourDetails.loadUrl(null);

            SweetAlertDialog sweetAlertDialog = DialogUtil.getErrorDialog(activity,getResources().getString(R.string.error));

            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    try {
                        if ((userId != null)) {
                            boolTourDetails = true;
                            showProgress();
                            new parseProduct().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            if (fromForgot || fromSignUp) {
                                boolTourDetails = true;
                                showProgress();
                                Intent intent = new Intent(activity, MainActivity.class);
                                if ((exploreMap != null)) {
                                    intent.putExtra("ExploreMap", "ExploreMap");
                                    intent.putExtra("exploreMapEntry", "exploreMapEntry");
                                }
                                startActivity(intent);


                            }
                            finish();
                        }
                    } catch (Exception e) {
                        // An exception from these exits is only logged, which can leave the dialog
                        // closed and the activity open.
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    }
    //endregion ::::::::::: End of WebViewClient :::::::::::

    //region ::::::::::::: product details ::::::::::::::::
    public class parseProduct extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the user id under REGISTERUSERID, together with language, currency and device
            // id, to ProductParser. IO and JSON failures are logged and leave builtMyTripResponse
            // unchanged.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(ConstantUtil.Prefrences.REGISTERUSERID, userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                builtMyTripResponse = ProductParser.productParser(userId, jsonObject, activity, language, currency, androidId);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Local data is reconciled only when the response status is exactly SUCCESS. Otherwise
            // the stored login status is left alone, and the routing below still runs.
            dismissProgress();
            Intent intent = new Intent(activity, MainActivity.class);
            if (builtMyTripResponse != null) {
                if (builtMyTripResponse.getRequestStatus() != null) {
                    if (builtMyTripResponse.getRequestStatus().getStatus() != null) {
                        if (builtMyTripResponse.getRequestStatus().getStatus().equals("SUCCESS")) {
                            alPurchased = new ArrayList<>();
                            alPurchased = purchasedDB.selectDataByUser(userId, "no");


                            // Downloaded content sits in one subfolder per product id under
                            // hoho/<language>, e.g. hoho/en for EN.
                            File roomWiseFolder = UDF.getChildrenFolder("hoho/"+language.toLowerCase(), activity);

                            if (alPurchased.size() > 0) {
                                int countPurchaseTour = 0;
                                for (int i = 0; i < alPurchased.size(); i++) {

                                    purchasedEntity = new PurchasedEntity();
                                    purchasedEntity = alPurchased.get(i);

                                    if(purchasedEntity != null) {

                                        tourAttraction = new TourAttraction();
                                        // A purchase counts only if its product still has an
                                        // attraction record; otherwise that product's folder is
                                        // removed.
                                        tourAttraction = tourAttractionsDatabase.selectDataById(purchasedEntity.getProductid());
                                        if (tourAttraction != null) {
                                            countPurchaseTour++;
                                        }else{

                                            if(roomWiseFolder.isDirectory()) {
                                                File[] listRooms = roomWiseFolder.listFiles();
                                                // Folder names match product ids without regard to
                                                // case. Deletion goes one level deep: files directly
                                                // inside the folder are removed, then the folder,
                                                // which File.delete removes only once it is empty.
                                                for (int k = 0; k < listRooms.length; k++) {
                                                    if (listRooms[k].isDirectory()) {
                                                        if(listRooms[k].getName().equalsIgnoreCase(purchasedEntity.getProductid())){
                                                            String[] nestedRoomWiseChildren = listRooms[k].list();
                                                            for (int x = 0; x < nestedRoomWiseChildren.length; x++) {
                                                                new File(listRooms[k], nestedRoomWiseChildren[x]).delete();
                                                            }
                                                            listRooms[k].delete();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }



                                }

                                // When no purchase is still backed by an attraction record, every
                                // product folder for the language is cleared the same one-level
                                // way.
                                if (countPurchaseTour > 0) {
                                    loginStatus = "WithLogin";
                                } else {
                                    if(roomWiseFolder.isDirectory()){
                                        File[] listRooms = roomWiseFolder.listFiles();
                                        for (int i = 0; i < listRooms.length; i++) {
                                            if (listRooms[i].isDirectory()) {
                                                String[] nestedRoomWiseChildren = listRooms[i].list();
                                                for (int x = 0; x < nestedRoomWiseChildren.length; x++) {
                                                    new File(listRooms[i], nestedRoomWiseChildren[x]).delete();
                                                }
                                                listRooms[i].delete();
                                            }
                                        }
                                    }
                                    loginStatus = "WithRegistration";
                                }
                            } else {
                                // With no purchases at all, the launch preference is cleared along
                                // with every product folder.
                                ApplicationPreferences.setValue("launch",null,activity);
                                if(roomWiseFolder.isDirectory()){
                                    File[] listRooms = roomWiseFolder.listFiles();
                                    for (int i = 0; i < listRooms.length; i++) {
                                        if (listRooms[i].isDirectory()) {
                                            String[] nestedRoomWiseChildren = listRooms[i].list();
                                            for (int x = 0; x < nestedRoomWiseChildren.length; x++) {
                                                new File(listRooms[i], nestedRoomWiseChildren[x]).delete();
                                            }
                                            listRooms[i].delete();
                                        }
                                    }
                                }
                                loginStatus = "WithRegistration";
                            }
                            // Stored only on a SUCCESS response; in every other case the earlier
                            // stored status stays.
                            UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);
                        }
                    }
                }
            }

            // The routing below runs whether or not the refresh succeeded.
            if(launchProductId != null && launchProductDate != null){
                intent.putExtra("launchProductId",launchProductId);
                intent.putExtra("launchProductDate",launchProductDate);
            }
            intent.putExtra("ExploreMap", exploreMap);
            intent.putExtra("exploreMapEntry", "exploreMapEntry");

            // A new screen opens only after a thank-you page. It is either home with the stack
            // above it cleared, or MyPurchaseActivity in a fresh task when a launch link supplied
            // the product. Otherwise this activity just finishes.
            if (isThanksYou){
                if (!isLaunchTour) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(activity, MyPurchaseActivity.class)
                            .putExtra("extra.purchase.launch.tour.id", launchProductId)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("extra.move.to.home.screen",true));
                }
            }

            finish();
        }
    }
    //endregion ::::::: End of parse Product Details ::::::::::::::::::

    //region ::::::::::::: Private Method Set Dynamic Title to ToolBar :::::::::::::::::
    public class MyJavaScriptInterface {
        @JavascriptInterface
        @SuppressLint("SetTextI18n")
        public void showHTML(String html) {
            // Called on the WebView's JavaScript bridge thread, so the title is set through
            // runOnUiThread. It takes the text after the first <title> that precedes the first
            // </title>: <head><title>Cart</title> gives Cart, and Html.fromHtml decodes entities
            // such as &amp;.
            if (html.contains("</title>")) {
                String[] split = html.split("</title>");
                if (split.length > 1) {
                    if (split[0].contains("<title>")) {
                        String[] title = split[0].split("<title>");
                        if (title.length > 1) {
                            activity.runOnUiThread(() -> {
                                tvToolbarTitle.setMaxLines(1);
                                tvToolbarTitle.setSingleLine(true);
                                tvToolbarTitle.setEllipsize(TextUtils.TruncateAt.END);
                                tvToolbarTitle.setText(Html.fromHtml(title[1].trim()) + "");

                            });
                        }

                    }
                }
            }
        }
    }
    //endregion :::::::::::: Dynamic Title Created ::::::::::::::::::::

    /*****************************************************************
     *
     * EventBus registration for receiving cart count events
     *
     ****************************************************************/
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers the latest sticky Integer at once, so the badge catches
        // up with any count posted while this screen was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered in onStop; counts posted while the screen is stopped arrive on the next
        // start as the sticky event.
        EventBus.getDefault().unregister(this);
    }

    //Sticky cart count event, delivered on the main thread
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusCartCount(Integer cartCount) {
        // Any sticky Integer posted on the default bus is taken as the cart count.
        setCartCount(cartCount);
    }

    /*****************************************************************
     *
     * Stores the cart count and updates the badge and buy button visibility
     *
     ****************************************************************/
    private void setCartCount(int count) {
        this.cartCount = count;
        // A positive count shows the badge and leaves the button as it is. Zero hides the badge
        // and shows the button only on payment, review or thank-you pages.
        if (count > 0) {
            tvCartItemCount.setVisibility(View.VISIBLE);
            tvCartItemCount.setText("" + count);
        } else {

            if(securePayment || reviewOrder || isThanksYou) {
                btnBuy.setVisibility(View.VISIBLE);
            }else{
                btnBuy.setVisibility(View.GONE);
            }
            tvCartItemCount.setVisibility(View.GONE);
        }
        // A toolbar title equal to thank you, in any letter case, forces the button visible
        // whatever the count is.
        if(tvToolbarTitle.getText().toString().equalsIgnoreCase("thank you")){
            btnBuy.setVisibility(View.VISIBLE);
        }
    }

    /*************************************************************************
     * this method check Storage Permission
     * @param ticketUrl is String ticket Url
     * ********************************************************************/

    private void checkForStoragePermission(String ticketUrl) {

        // Both storage permissions must be granted before downloading. The downloader gets the
        // ticket URL and the text after the first ticketref= in it, so a URL without that marker
        // makes the [1] index throw.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permissions granted: download the ticket
            new PdfDownloaderTask(activity, ticketUrl, this.ticketUrl.split("ticketref=")[1]) {
                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    // A downloaded file opens in any installed PDF viewer, and with none available
                    // the in-app PdfViewerActivity shows it. NO_HISTORY keeps the external viewer
                    // out of the back stack.
                    if (file.exists()) {
                        File file1 = new File(file.getAbsolutePath());

                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(Uri.fromFile(file1), "application/pdf");
                        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        PackageManager packageManager = getPackageManager();
                        List list = packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0) {

                            startActivity(target);
                        } else {
                            activity.startActivity(new Intent(activity, PdfViewerActivity.class)
                                    .putExtra("extra.pdf.file.path", file.getAbsolutePath()));
                        }
                    } else {
                        // A missing file produces a message only when the device is offline; other
                        // failures stay silent.
                        if (!UDF.isOnline(activity)) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The button is shown as soon as the download starts, not when it finishes.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    btnBuy.setVisibility(View.VISIBLE);
                }
            });

        } else {

            //if no rationale should be shown, request the permissions directly
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // No rationale is needed on the first request or after a permanent denial, so the
                // system prompt is requested directly.
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE_GROUP, EXTERNAL_STORAGE);
            } else {
                //DialogInterface OnClickListener
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog's button asks for both permissions under the same request
                        // code.
                        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE_GROUP, EXTERNAL_STORAGE);
                    }
                };

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        //Show dialog
                        UDF.showAlertDialog(activity.getResources().getString(R.string.EXTERNAL_STORAGE_WARNING), onClickListener, activity);
                    }
                });

            }
        }
    }

    /**
     * this method Override for Permission call back
     * @param requestCode   is Permission ID
     * @param permissions   is String permissions
     * @param grantResults  permissions Response
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only EXTERNAL_STORAGE results are handled. On success the same download-and-open steps
        // run with the stored ticketUrl, and on denial nothing happens.
        if (requestCode == EXTERNAL_STORAGE) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permissions granted: download the ticket
                new PdfDownloaderTask(activity, ticketUrl, ticketUrl.split("ticketref=")[1]) {
                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        if (file.exists()) {
                            File file1 = new File(file.getAbsolutePath());

                            Intent target = new Intent(Intent.ACTION_VIEW);
                            target.setDataAndType(Uri.fromFile(file1), "application/pdf");
                            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            PackageManager packageManager = getPackageManager();
                            List list = packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
                            if (list.size() > 0) {
                                startActivity(target);
                            } else {
                                activity.startActivity(new Intent(activity, PdfViewerActivity.class)
                                        .putExtra("extra.pdf.file.path", file.getAbsolutePath()));
                            }
                        } else {
                            if (!UDF.isOnline(activity)) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        btnBuy.setVisibility(View.VISIBLE);
                    }
                });

            }
        }
    }
}

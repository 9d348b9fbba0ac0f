/*
 * Wraps every subclass screen in a shared side drawer that offers navigation, sign in and out, a
 * shopping cart check, sharing, and currency and language settings. setContentView builds the
 * drawer around the subclass layout, then maps the widgets, fills the two pickers from the stored
 * settings, installs the drawer slide listener and sets the sign-in items from the login state.
 * Every drawer click goes through the one onClick switch, which starts other activities, runs the
 * cart count request or opens the picker panel. On Done in that panel, changed settings are saved
 * and the app restarts from the splash screen. Widget fields stay null until setContentView runs,
 * so a subclass must call it in onCreate before onResume or any drawer method uses them.
 */
package com.taltelin.hohoapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.android.facebook.DialogError;
import com.android.facebook.Facebook;
import com.android.facebook.FacebookError;
import com.taltelin.hohoapp.Attraction.MyWishlistActivity;
import com.taltelin.hohoapp.commonasync.CartCountAsync;
import com.taltelin.hohoapp.database.NotificationDB;
import com.taltelin.hohoapp.exploremap.generic.helper.DebugLogger;
import com.taltelin.hohoapp.exploremap.offline.OfflineMapActivity;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.location.LocationActivity;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.preferences.AddToWishListPrefrences;
import com.taltelin.hohoapp.preferences.LocalizationPreferences;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;
import com.taltelin.hohoapp.webview.WebviewContentActivity;

import java.io.File;
import java.util.Locale;

/**
 * Abstract base for drawer screens; subclasses supply their own layout through setContentView and
 * may override onDrawerOpened and mappingData as hooks.
 */
public abstract class DrawerActivity extends LocationActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreate from the app id string resource and used only by postToWall to show the
     * feed dialog.
     */
    private Facebook facebook;

    private DrawerLayout drawerLayout;
    /**
     * Always the same object as this, assigned first in onCreate; the code uses it as the Context
     * and in instanceof checks to learn which subclass screen is running.
     */
    Activity activity;
    private Toolbar toolbar;
    LinearLayout llContent;
    RelativeLayout rlMainContent;
    ImageView ivSetting, ivSupportNFeedback, ivDrawerMenu;
    /**
     * Found in the drawer layout; setContentView inflates the subclass layout into it.
     */
    FrameLayout flContainer;
    /**
     * The two Hidden layouts are the expandable sections that collapseOther folds shut.
     */
    LinearLayout llSetting, llSettingHidden, llSupportNFeedback, llSupportfeedbackHidden,
            llChangeCurrency, llChangeLanguage;
    private NavigationView navigationView;
    private TextView tvMyAccount, tvHome, tvMyShoppingCart;
    private TextView tvMyWishList, tvMyAudioGuides, tvService, tvExploreMap, tvAddYourBooking, tvSetting,
            tvChangeCurrency, tvCurrency, tvChangeLanguage, tvLanguage, tvChangePassword, tvSignOut,
            tvSupportNFeedback, tvAbout, tvSendFeedback, tvShareOnFacebook, tvFaq, tvContact,
            tvAboutApp, tvSignInUP, tvShareLogs, tvNumberPicker;
    Button btnDoneSlidingDrawer, btnCloseSlidingDrawer;
    /**
     * Panel holding the currency and language pickers; its Done and Close buttons are handled in
     * onClick.
     */
    public SlidingDrawer slidingDrawer;
    NumberPicker npCurrency, npLanguage;
    /**
     * Shared field reassigned by startSpecificActivity and by the cart callback; the remaining
     * Intent uses in this class are locals.
     */
    Intent intent;
    /**
     * currency and language hold either codes such as GBP or EN, or display names, depending on
     * the last step that wrote them. crcy and lng keep the codes read in setupCurrencyAndLanguage,
     * and the Done handler compares against them to detect a change. androidId is sent as the
     * device id in the cart request and the URLs.
     */
    String currency, language, androidId, userId, crcy, lng;
    /**
     * Arrow rotation animations; collapseOther plays arrow_up on the section arrows.
     */
    Animation arrow_up, arrow_down;
    /**
     * Loaded with the sign-out, currency and language query URLs; this class never reads its page
     * back.
     */
    WebView wvSignOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widgets are not mapped yet at this point; that happens once the subclass calls
        // setContentView.
        super.onCreate(savedInstanceState);
        // Must be assigned before the Facebook client and setupStatusbar, since both read it.
        activity = this;
        facebook = new Facebook(activity.getResources().getString(R.string.fb_id));
        setupStatusbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored user and settings each time the screen returns, so the sign-in and
        // sign-out items match a login or logout done in another activity. This also overwrites
        // currency and language with the stored codes.
        updateListByLogin();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null root so the drawer layout becomes the activity's root view, with
        // the subclass content nested inside it.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_drawer, null);
        flContainer = drawerLayout.findViewById(R.id.flContainer);
        // attachToRoot true adds the subclass layout directly as a child of flContainer.
        getLayoutInflater().inflate(layoutResID, flContainer, true);
        // Has to run before mappingWidget, because findViewById searches the activity window,
        // which is empty until the content view is set.
        super.setContentView(drawerLayout);
        // Must come before the next three calls, which all use the mapped views and animations.
        mappingWidget();
        setupCurrencyAndLanguage();
        setUpDrawer();
        updateListByLogin();
        mappingData();
    }

    /**
     * Folds shut whichever expandable section is visible, rotating its arrow back with arrow_up.
     * Any exception from the views or UDF.collapse is printed and otherwise ignored.
     */
    private void collapseOther() {
        try {
            if (llSettingHidden.getVisibility() == View.VISIBLE) {
                ivSetting.startAnimation(arrow_up);
                UDF.collapse(llSettingHidden);
            }
            if (llSupportfeedbackHidden.getVisibility() == View.VISIBLE) {
                ivSupportNFeedback.startAnimation(arrow_up);
                UDF.collapse(llSupportfeedbackHidden);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void signOut() {
        // Toggles the drawer before the dialog shows; this closes it because the sign-out item is
        // tapped from inside the open drawer.
        toggleDrawer();
        // Asks for confirmation first. Cancel only dismisses the dialog, and confirm runs the
        // logout below.
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.signout_alert))
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    // Logging out needs the network, because the sign-out page is loaded in the
                    // web view; offline, only an error dialog is shown.
                    if (UDF.isOnline(activity)) {
                        // With no stored user id, confirming only dismisses the dialog.
                        if (userId != null) {
                            ApplicationPreferences.setValue(ConstantUtil.Prefrences.LAUNCH,
                                    null, activity);
                            UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERID, null, activity);
                            UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERFNAME, null, activity);
                            UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, null, activity);
                            // Clears the user's local session data: user id, name, login status
                            // and the stored wishlist entries.
                            AddToWishListPrefrences.clearPrefrences(activity);
                            userId = null;
                            // Re-reads the now cleared user id, so the sign-in item shows and
                            // sign-out and change password hide, before the screen changes.
                            updateListByLogin();
                            // Uses the currency and language codes that updateListByLogin just
                            // read, giving a query such as ?language=EN&currency=GBP on the
                            // sign-out URL.
                            setWebView();
                            ApplicationPreferences.setValue(ConstantUtil.Prefrences.LAUNCH,
                                    null, activity);
                            // Resets the admin flag, which controls whether the share logs item is
                            // shown.
                            ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "false", activity);
                            NotificationDB dbHelper = new NotificationDB(activity,
                                    CommonParamsUtil.getDatabaseName(activity));
                            // Removes the stored notifications that belong to the signed-out user.
                            dbHelper.removeUserSpecificNotifications();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // CLEAR_TOP with NEW_TASK opens the login screen and clears the drawer
                            // screens above it, so back does not return to a signed-in screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                        }
                    } else {
                        DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                    }
                })
                .showCancelButton(true)
                .setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismiss())
                .show();
    }

    /**
     * Page client for the background web view; both callbacks only forward to the default
     * WebViewClient.
     */
    public class  WebClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Sets the sign-in related items from the stored user id. It also refreshes the currency and
     * language fields to the stored codes, replacing any display names written by
     * setupCurrencyAndLanguage.
     */
    public void updateListByLogin() {
        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);

        // TextUtils.isEmpty treats both a null and an empty user id as signed out.
        if (!TextUtils.isEmpty(userId)) {
            tvSignInUP.setVisibility(View.GONE);
            tvSignOut.setVisibility(View.VISIBLE);
            tvChangePassword.setVisibility(View.VISIBLE);
        } else {
            tvSignInUP.setVisibility(View.VISIBLE);
            tvSignOut.setVisibility(View.GONE);
            tvChangePassword.setVisibility(View.GONE);
        }

    }


    /**
     * Enables JavaScript and loads the sign-out URL, passing the current language and currency
     * codes as query parameters.
     */
    public void setWebView() {
        wvSignOut.setClickable(true);
        wvSignOut.setFocusableInTouchMode(true);
        wvSignOut.getSettings().setJavaScriptEnabled(true);
        // Example: with language EN and currency USD the query part is ?language=EN&currency=USD.
        String signout = URLs.signOutUrl + "?" + "language=" + language + "&currency=" + currency;
        wvSignOut.loadUrl(signout);
        WebClientClass webClientClass = new WebClientClass();
        wvSignOut.setWebViewClient(webClientClass);
        WebChromeClient webChromeClient = new WebChromeClient();
        wvSignOut.setWebChromeClient(webChromeClient);
    }

    /**
     * Prepares the settings part of the drawer. It reads the stored codes, converts them to the
     * names the pickers display and preselects the matching picker rows, and it shows the share
     * logs item only for admins.
     */
    private void setupCurrencyAndLanguage() {

        // The admin flag defaults to false and is compared without case, so both TRUE and true
        // show the item.
        if (ApplicationPreferences.getValue(ConstantUtil.Prefrences.ADMIN, "false",
                activity).equalsIgnoreCase("true")) {
            tvShareLogs.setVisibility(View.VISIBLE);
        } else {
            tvShareLogs.setVisibility(View.GONE);
        }


        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);

        // Snapshot of the stored codes, taken before the conversion to display names below. The
        // Done handler compares the new codes against it.
        lng = language;
        crcy = currency;

        // Picker values run from 0 to the array length minus 1, so each value is an index into
        // currency_name. setDisplayedValues shows the names in place of the numbers.
        npCurrency.setMaxValue(activity.getResources().getStringArray(R.array.currency_name).length - 1);
        npCurrency.setMinValue(0);
        npCurrency.setDisplayedValues(activity.getResources().getStringArray(R.array.currency_name));
        npCurrency.setFocusable(true);
        // No wrapping, so scrolling stops at the first and last entries.
        npCurrency.setWrapSelectorWheel(false);
        npCurrency.setFocusableInTouchMode(true);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        npCurrency.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npLanguage.setMaxValue(activity.getResources().getStringArray(R.array.languages_name).length - 1);
        npLanguage.setMinValue(0);
        npLanguage.setDisplayedValues(activity.getResources().getStringArray(R.array.languages_name));
        npLanguage.setFocusable(true);
        npLanguage.setWrapSelectorWheel(false);
        npLanguage.setFocusableInTouchMode(true);
        npLanguage.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Maps the stored two-letter code to the name used in languages_name, for example it
        // becomes Italian. Any other code is left unchanged and is matched against the array as it
        // is.
        if (language.equalsIgnoreCase("EN")) {
            language = "English";
        } else if (language.equalsIgnoreCase("IT")) {
            language = "Italian";
        } else if (language.equalsIgnoreCase("ES")) {
            language = "Spanish";
        } else if (language.equalsIgnoreCase("FR")) {
            language = "French";
        }

        // Uses contains, and the first match in this order wins, so any stored value holding GBP
        // is replaced by the gbp_cur string. Unmatched values stay as stored.
        if (currency.contains("GBP")) {
            currency = activity.getResources().getString(R.string.gbp_cur);
        } else if (currency.contains("USD")) {
            currency = activity.getResources().getString(R.string.usd_cur);
        } else if (currency.contains("EUR")) {
            currency = activity.getResources().getString(R.string.eur_cur);
        } else if (currency.contains("JPY")) {
            currency = activity.getResources().getString(R.string.jpy_cur);
        } else if (currency.contains("AUD")) {
            currency = activity.getResources().getString(R.string.aud_cur);
        } else if (currency.contains("HKD")) {
            currency = activity.getResources().getString(R.string.hkd_cur);
        } else if (currency.contains("CAD")) {
            currency = activity.getResources().getString(R.string.cad_cur);
        } else if (currency.contains("NZD")) {
            currency = activity.getResources().getString(R.string.nzd_cur);
        } else if (currency.contains("ZAR")) {
            currency = activity.getResources().getString(R.string.zar_cur);
        } else if (currency.contains("SGD")) {
            currency = activity.getResources().getString(R.string.sgd_cur);
        }

        tvCurrency.setText(currency);
        tvLanguage.setText(language);

        // Finds the first entry equal to the display name, ignoring case, and selects it. Setting
        // i to the array length ends the loop. If nothing matches, setValue is never called.
        String array[] = activity.getResources().getStringArray(R.array.currency_name);
        if (array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                if (currency.equalsIgnoreCase(array[i])) {
                    npCurrency.setValue(i);
                    i = array.length;
                }
            }
        }

        String arrayLg[] = activity.getResources().getStringArray(R.array.languages_name);
        if (arrayLg.length > 0) {
            for (int j = 0; j < arrayLg.length; j++) {
                if (language.equalsIgnoreCase(arrayLg[j])) {
                    npLanguage.setValue(j);
                    j = arrayLg.length;
                }
            }
        }

        // Read here so that the cart request and the web view URLs have the device id.
        androidId = CommonParamsUtil.getAndroidId(activity);
    }

    /**
     * For subclasses that draw their own header instead of the shared toolbar.
     */
    protected void hideDefaultToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Empty hook; the drawer listener calls it once the drawer is fully open, and subclasses
     * override it to react.
     */
    protected void onDrawerOpened() {
    }

    /**
     * Clears translucent status bar mode and lets the window draw the bar background. The color
     * itself is set only on API 21 and above, where setStatusBarColor exists.
     */
    private void setupStatusbar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.drawer_bg_color));
        }
    }

    private void mappingWidget() {
        drawerLayout.getDrawerElevation();
        // Zero elevation so the drawer panel draws no shadow over the content beside it.
        drawerLayout.setDrawerElevation(0);
        arrow_up = AnimationUtils.loadAnimation(activity, R.anim.rotate_arrow_up);
        arrow_down = AnimationUtils.loadAnimation(activity, R.anim.rotate_arrow_down);
        // These lookups go through the activity, so they search the whole tree: the drawer views
        // and the subclass layout inside flContainer.
        navigationView = findViewById(R.id.navigation_view);
        toolbar = findViewById(R.id.toolbar);
        tvMyAccount = findViewById(R.id.tvMyAccount);
        tvSignInUP = findViewById(R.id.tvSignInUP);
        tvHome = findViewById(R.id.tvHome);
        tvMyShoppingCart = findViewById(R.id.tvMyShoppingCart);
        tvMyWishList = findViewById(R.id.tvMyWishList);
        tvMyAudioGuides = findViewById(R.id.tvMyAudioGuides);
        tvService = findViewById(R.id.tvService);
        tvExploreMap = findViewById(R.id.tvExploreMap);
        tvAddYourBooking = findViewById(R.id.tvAddYourBooking);
        tvSetting = findViewById(R.id.tvSetting);
        tvChangeCurrency = findViewById(R.id.tvChangeCurrency);
        tvCurrency = findViewById(R.id.tvCurrency);
        tvChangeLanguage = findViewById(R.id.tvChangeLanguage);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        tvSignOut = findViewById(R.id.tvSignOut);
        tvSupportNFeedback = findViewById(R.id.tvSupportNFeedback);
        tvAbout = findViewById(R.id.tvAbout);
        tvSendFeedback = findViewById(R.id.tvSendFeedback);
        tvShareOnFacebook = findViewById(R.id.tvShareOnFacebook);
        tvFaq = findViewById(R.id.tvFaq);
        tvContact = findViewById(R.id.tvContact);
        tvAboutApp = findViewById(R.id.tvAboutApp);
        tvNumberPicker = findViewById(R.id.tvNumberPicker);
        tvShareLogs = findViewById(R.id.tvShareLogs);
        npCurrency = findViewById(R.id.npCurrency);
        npLanguage = findViewById(R.id.npLanguage);
        wvSignOut = findViewById(R.id.wvSignOut);
        llSetting = findViewById(R.id.llSetting);
        llSettingHidden = findViewById(R.id.llSettingHidden);
        llSupportNFeedback = findViewById(R.id.llSupportNFeedback);
        llSupportfeedbackHidden = findViewById(R.id.llSupportfeedbackHidden);
        llChangeCurrency = findViewById(R.id.llChangeCurrency);
        llChangeLanguage = findViewById(R.id.llChangeLanguage);
        llContent = findViewById(R.id.llContent);
        rlMainContent = findViewById(R.id.rlMainContent);
        ivSetting = findViewById(R.id.ivSetting);
        ivSupportNFeedback = findViewById(R.id.ivSupportNFeedback);
        ivDrawerMenu = findViewById(R.id.ivDrawerMenu);
        btnDoneSlidingDrawer = findViewById(R.id.btnDoneSlidingDrawer);
        btnCloseSlidingDrawer = findViewById(R.id.btnCloseSlidingDrawer);
        slidingDrawer = findViewById(R.id.slidingDrawer1);
        // Each of these views reports to the single onClick switch below; a subclass that needs
        // different handling must override onClick.
        tvMyAccount.setOnClickListener(this);
        tvSignInUP.setOnClickListener(this);
        tvHome.setOnClickListener(this);
        tvMyShoppingCart.setOnClickListener(this);
        tvMyWishList.setOnClickListener(this);
        tvMyAudioGuides.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvExploreMap.setOnClickListener(this);
        tvAddYourBooking.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvChangeCurrency.setOnClickListener(this);
        tvCurrency.setOnClickListener(this);
        tvChangeLanguage.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        tvSignOut.setOnClickListener(this);
        tvSupportNFeedback.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvSendFeedback.setOnClickListener(this);
        tvShareOnFacebook.setOnClickListener(this);
        tvFaq.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvAboutApp.setOnClickListener(this);
        tvShareLogs.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        llSettingHidden.setOnClickListener(this);
        llSupportNFeedback.setOnClickListener(this);
        llSupportfeedbackHidden.setOnClickListener(this);
        llChangeCurrency.setOnClickListener(this);
        llChangeLanguage.setOnClickListener(this);
        ivDrawerMenu.setOnClickListener(this);
        btnDoneSlidingDrawer.setOnClickListener(this);
        btnCloseSlidingDrawer.setOnClickListener(this);
    }

    private void setUpDrawer() {
        // Removes the toolbar's navigation icon; the drawer is opened through ivDrawerMenu
        // instead.
        toolbar.setNavigationIcon(null);
        // A transparent scrim keeps the content from being dimmed while the drawer is open.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            // Moves the content right by the drawer width times the slide offset and shrinks it up
            // to 15 percent of the drawer height, split evenly above and below. Example: height
            // 1000 at offset 0.5 gives height 1000 minus 75, which is 925, with 37 on top and 37
            // below after integer division. At offset 1 it gives 850 with 75 on each side.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slide the content along with the drawer and shrink it vertically
                llContent.setX(navigationView.getWidth() * slideOffset);
                // The cast requires llContent's parent to be a RelativeLayout; otherwise this
                // throws ClassCastException.
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                        llContent.getLayoutParams();
                rlParams.height = drawerLayout.getHeight() - (int)
                        (drawerLayout.getHeight() * slideOffset * 0.15f);
                rlParams.topMargin = (drawerLayout.getHeight() - rlParams.height) / 2;
                rlParams.bottomMargin = (drawerLayout.getHeight() - rlParams.height) / 2;
                llContent.setLayoutParams(rlParams);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The outer class name is needed because this listener has its own onDrawerOpened;
                // it forwards to the activity hook.
                DrawerActivity.this.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
        tvMyAccount.performClick();
    }

    /**
     * Empty hook run last in setContentView, after the widgets and drawer are ready; subclasses in
     * this package can override it to fill their views.
     */
    void mappingData() {

    }

    /**
     * One handler for every drawer item. Most branches start an activity and then call
     * toggleDrawer, which closes the open drawer. Items that change the current screen usually
     * finish it unless it is MainActivity, so MainActivity stays at the bottom of the back stack.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMyAccount:
                break;
            case R.id.tvSignInUP:
                // Requires the network. When the loginActive preference is true, this screen only
                // finishes; otherwise LoginActivity is started first.
                if (UDF.isOnline(activity)) {
                    tvChangePassword.setVisibility(View.GONE);
                    if (ApplicationPreferences.getValue("loginActive", "false", activity).equalsIgnoreCase("true")) {
                        finish();
                    } else {
                        startSpecificActivity(activity, LoginActivity.class);
                        finish();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                toggleDrawer();
                break;
            case R.id.tvHome: {
                // Only leaves for the home screen when not already on it. CLEAR_TOP with NEW_TASK
                // drops the activities above an existing MainActivity.
                if (!(activity instanceof MainActivity)) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                }
                toggleDrawer();
                break;
            }
            case R.id.tvMyShoppingCart:
                // Skipped when the current screen is TourDetails; the drawer is still toggled
                // below.
                if (!(activity instanceof TourDetails)) {
                    if (UDF.isOnline(activity)) {
                        // An empty device id gets the same no-internet dialog, since the request
                        // cannot be sent without one.
                        if (TextUtils.isEmpty(androidId)) {
                            DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                        } else {
                            // Sends the device id as a one-field JSON body, for example
                            // {"deviceid":"abc123"}, on the thread pool, so it can run alongside
                            // other AsyncTasks.
                            new CartCountAsync(activity, "{\"deviceid\":\"" + androidId + "\"}") {
                                @Override
                                protected void onPostExecute(RegisterResponse response) {
                                    super.onPostExecute(response);
                                    // Read through the outer instance, because this callback runs
                                    // later on the main thread, once the request has finished.
                                    Activity drawerActivity = DrawerActivity.this.activity;
                                    if (response != null) {
                                        // Opens the review page only for a non-empty count above
                                        // zero. A missing response, an empty count or zero all
                                        // show the cart-empty dialog. Integer.parseInt throws on a
                                        // non-numeric count, and nothing here catches it.
                                        if (!TextUtils.isEmpty(response.getCartCount()) &&
                                                response.getCartCount() != null) {
                                            String cartCount = response.getCartCount();
                                            if (cartCount != null && Integer.parseInt(cartCount) > 0) {
                                                DrawerActivity.this.intent = new Intent(drawerActivity, TourDetails.class);
                                                // Builds the review URL from the user id and the
                                                // device id; string concatenation writes a null user
                                                // id as the text null.
                                                String reviewOrder = URLs.reviewOrderUrl + "?userid="
                                                        + DrawerActivity.this.userId
                                                        + "&deviceid=" + DrawerActivity.this.androidId;
                                                DrawerActivity.this.intent.putExtra("reviewOrder", reviewOrder);
                                                startActivity(DrawerActivity.this.intent);
                                                overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                                                if (!(drawerActivity instanceof MainActivity)) {
                                                    finish();
                                                }
                                            } else {
                                                // The callback can arrive after the screen has begun
                                                // closing, so the dialog is shown only while the
                                                // activity is not finishing.
                                                if (drawerActivity != null && !drawerActivity.isFinishing()) {
                                                    DialogUtil.getErrorDialog(drawerActivity,
                                                            drawerActivity.getResources().
                                                                    getString(R.string.shopping_cart_empty)).show();
                                                }
                                            }
                                        } else {
                                            if (drawerActivity != null && !drawerActivity.isFinishing()) {
                                                DialogUtil.getErrorDialog(drawerActivity,
                                                        drawerActivity.getResources().getString(R.string.shopping_cart_empty)).show();
                                            }
                                        }
                                    } else {
                                        if (drawerActivity != null && !drawerActivity.isFinishing()) {
                                            DialogUtil.getErrorDialog(drawerActivity,
                                                    drawerActivity.getResources().getString(R.string.shopping_cart_empty)).show();
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                    }
                }
                toggleDrawer();
                break;
            case R.id.tvMyWishList:
                // Only a null user id counts as signed out here, while updateListByLogin also
                // treats an empty id as signed out.
                if (userId != null) {
                    if (!(activity instanceof MyWishlistActivity)) {
                        startSpecificActivity(activity, MyWishlistActivity.class);
                    }
                    toggleDrawer();
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.app_name))
                            .setContentText(getResources().getString(R.string.first_sign_in_before_wishlist))
                            .setCancelText(getResources().getString(R.string.cancel))
                            .setConfirmText(getResources().getString(R.string.ok))
                            .setConfirmClickListener(sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                // Sets the current preference to 0 before sending the user to the
                                // login screen.
                                ApplicationPreferences.setValue("current", "0", activity);
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            })
                            .showCancelButton(true)
                            .setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismiss())
                            .show();
                }
                toggleDrawer();
                break;
            case R.id.tvMyAudioGuides:
                // Same sign-in gate as the wishlist, and it reuses the same dialog text resource.
                if (userId != null) {
                    if (!(activity instanceof MyPurchaseActivity)) {
                        startSpecificActivity(activity, MyPurchaseActivity.class);
                    }
                    toggleDrawer();
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.app_name))
                            .setContentText(getResources().getString(R.string.first_sign_in_before_wishlist))
                            .setCancelText(getResources().getString(R.string.cancel))
                            .setConfirmText(getResources().getString(R.string.ok))
                            .setConfirmClickListener(sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            })
                            .showCancelButton(true)
                            .setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismiss())
                            .show();
                }
                toggleDrawer();
                break;
            case R.id.tvService: {
                // Opens the shared web content screen; the intentData extra names the page, here
                // ServiceInformation. The About, FAQ and Contact items below do the same with
                // their own values.
                if (UDF.isOnline(activity)) {
                    Intent intent = new Intent(activity, WebviewContentActivity.class);
                    intent.putExtra("intentData", "ServiceInformation");
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                    if (!(activity instanceof MainActivity)) {
                        finish();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                toggleDrawer();
                break;
            }
            case R.id.tvExploreMap:
                // The map screen depends on connectivity: the online map when connected, the
                // offline map otherwise, unless that screen is already showing.
                if (UDF.isOnline(activity)) {
                    if (!(activity instanceof OnlineMapActivity)) {
                        startSpecificActivity(activity, OnlineMapActivity.class);
                    }
                } else {
                    if (!(activity instanceof OfflineMapActivity)) {
                        startSpecificActivity(activity, OfflineMapActivity.class);
                    }
                }
                toggleDrawer();
                break;
            case R.id.tvAddYourBooking:
                break;
            case R.id.tvSetting:
                break;
            // The label and value texts delegate to their row layouts, so a tap anywhere on a row
            // opens the same picker.
            case R.id.tvChangeCurrency:
                llChangeCurrency.performClick();
                break;
            case R.id.tvCurrency:
                llChangeCurrency.performClick();
                break;
            case R.id.tvChangeLanguage:
                llChangeLanguage.performClick();
                break;
            case R.id.tvLanguage:
                llChangeLanguage.performClick();
                break;
            case R.id.tvChangePassword:
                if (!(activity instanceof ChangePassword)) {
                    startSpecificActivity(activity, ChangePassword.class);
                }
                toggleDrawer();
                break;
            case R.id.tvSignOut:
                // signOut toggles the drawer itself, so this case does not.
                signOut();
                break;
            case R.id.tvSupportNFeedback:
                break;
            case R.id.tvAbout: {
                if (UDF.isOnline(activity)) {
                    Intent intent = new Intent(activity, WebviewContentActivity.class);
                    intent.putExtra("intentData", "AboutUs");
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                    if (!(activity instanceof MainActivity)) {
                        finish();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                toggleDrawer();
                break;
            }
            case R.id.tvSendFeedback:
                if (!(activity instanceof SendFeedBackActivity)) {
                    startSpecificActivity(activity, SendFeedBackActivity.class);
                }
                toggleDrawer();
                break;
            case R.id.tvShareOnFacebook:
                if (UDF.isOnline(activity)) {
                    // Requires the network, because postToWall opens a web feed dialog.
                    postToWall();
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                toggleDrawer();
                break;
            case R.id.tvFaq: {
                if (UDF.isOnline(activity)) {
                    Intent intent = new Intent(activity, WebviewContentActivity.class);
                    intent.putExtra("intentData", "faq");
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                    if (!(activity instanceof MainActivity)) {
                        finish();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                toggleDrawer();
                break;
            }
            case R.id.tvContact: {
                if (UDF.isOnline(activity)) {
                    Intent intent = new Intent(activity, WebviewContentActivity.class);
                    intent.putExtra("intentData", "contactUs");
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                    if (!(activity instanceof MainActivity)) {
                        finish();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                toggleDrawer();
                break;
            }
            case R.id.tvAboutApp:
                if (!(activity instanceof AboutApp)) {
                    startSpecificActivity(activity, AboutApp.class);
                }
                toggleDrawer();
                break;
            // Shares the debug log file through a send intent when the network is available and
            // the file exists.
            case R.id.tvShareLogs:
                if (UDF.isOnline(activity)) {
                    File file = DebugLogger.getDebugFile(this);
                    if (file.exists()) {
                        Intent shareFile = new Intent(Intent.ACTION_SEND);
                        shareFile.setType("text/plain");
                        shareFile.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        shareFile.putExtra(Intent.EXTRA_SUBJECT, "Debugging Report For HopOnHopOff");
                        shareFile.putExtra(Intent.EXTRA_TEXT, "Hey, check this out! Please find attached file of Debug Report For HopOnHopOff");
                        // Grants the receiving app read access to the content URI added below;
                        // without it the app could not open the attached file.
                        shareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // FileProvider turns the file into a content URI; the authority must match
                        // a provider declared in the manifest, or getUriForFile throws
                        // IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(this, "com.taltelin.gtlondonapp", file);
                        shareFile.putExtra(Intent.EXTRA_STREAM, uri);
                        // Starts the share only when some app handles ACTION_SEND, which avoids
                        // ActivityNotFoundException.
                        if (shareFile.resolveActivity(getPackageManager()) != null) {
                            startActivity(shareFile);
                        }
                    } else {
                        DialogUtil.getErrorDialog(activity, R.string.debug_file_not_available).show();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                toggleDrawer();
                break;
            case R.id.ivDrawerMenu:
                toggleDrawer();
                break;
            case R.id.llSetting:
                break;
            case R.id.llSettingHidden:
                break;
            case R.id.llSupportNFeedback:
                break;
            case R.id.llSupportfeedbackHidden:
                break;
            // Shows only the currency picker, titles the panel and opens it; the Done handler
            // later tells which setting is being changed by which picker is visible.
            case R.id.llChangeCurrency:
                if (UDF.isOnline(activity)) {
                    tvNumberPicker.setText(activity.getResources().getString(R.string.select_currency));
                    npLanguage.setVisibility(View.GONE);
                    npCurrency.setVisibility(View.VISIBLE);
                    slidingDrawer.toggle();
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                break;
            // Same as the currency row, but shows the language picker.
            case R.id.llChangeLanguage:
                if (UDF.isOnline(activity)) {
                    tvNumberPicker.setText(activity.getResources().getString(R.string.select_language));
                    npLanguage.setVisibility(View.VISIBLE);
                    npCurrency.setVisibility(View.GONE);
                    slidingDrawer.toggle();
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                break;
            // Applies the picker choice. It closes the panel, reads the visible picker's name and
            // converts both settings to codes. It then loads the matching web view URL, and only
            // when a code differs from the setup snapshot it saves them and restarts the app.
            case R.id.btnDoneSlidingDrawer:
                slidingDrawer.toggle();

                // Only the visible picker updates its field; the other field keeps its last value,
                // which may be a code, from updateListByLogin, or a display name, from setup. The
                // conversions below accept both.
                if (npCurrency.getVisibility() == View.VISIBLE) {
                    tvCurrency.setText(activity.getResources().getStringArray(
                            R.array.currency_name)[npCurrency.getValue()]);
                    currency = tvCurrency.getText().toString();
                } else if (npLanguage.getVisibility() == View.VISIBLE) {
                    tvLanguage.setText(activity.getResources().getStringArray(
                            R.array.languages_name)[npLanguage.getValue()]);
                    language = tvLanguage.getText().toString();
                }

                // Maps the name back to its code, ignoring case, for example Italian becomes IT.
                // An existing code or any other name is left unchanged.
                if (language.equalsIgnoreCase("english")) {
                    language = "EN";
                } else if (language.equalsIgnoreCase("italian")) {
                    language = "IT";
                } else if (language.equalsIgnoreCase("spanish")) {
                    language = "ES";
                } else if (language.equalsIgnoreCase("french")) {
                    language = "FR";
                }

                // A display name containing EUR becomes EUR, and so on for each listed code; the
                // first match in this order wins.
                if (currency.contains("GBP")) {
                    currency = "GBP";
                } else if (currency.contains("USD")) {
                    currency = "USD";
                } else if (currency.contains("EUR")) {
                    currency = "EUR";
                } else if (currency.contains("JPY")) {
                    currency = "JPY";
                } else if (currency.contains("AUD")) {
                    currency = "AUD";
                } else if (currency.contains("HKD")) {
                    currency = "HKD";
                } else if (currency.contains("CAD")) {
                    currency = "CAD";
                } else if (currency.contains("NZD")) {
                    currency = "NZD";
                } else if (currency.contains("ZAR")) {
                    currency = "ZAR";
                } else if (currency.contains("SGD")) {
                    currency = "SGD";
                }

                // The webview is loaded after the code conversion, so the URL carries the code.
                if (npCurrency.getVisibility() == View.VISIBLE) {
                    // Only the setting that was just picked is sent, using the code set above.
                    setWebViewCurrency();
                } else if (npLanguage.getVisibility() == View.VISIBLE) {
                    setWebViewLanguage();
                }

                // When both codes match the snapshot, ignoring case, nothing is saved and the
                // screen stays, for example when the already selected currency is confirmed. The
                // snapshot is set only in setupCurrencyAndLanguage.
                if (language.equalsIgnoreCase(lng) && currency.equalsIgnoreCase(crcy)) {

                } else {
                    // Saves the codes, not the display names.
                    LocalizationPreferences.setCurrancy(ConstantUtil.Prefrences.CURRENCY, currency, activity);
                    LocalizationPreferences.setLanguage(ConstantUtil.Prefrences.LANGUAGE, language, activity);

                    // Locale lowercases the language code, so IT becomes the language it. The
                    // default locale and both resource configurations are updated so that later
                    // resource lookups use the new language.
                    Locale locale = new Locale(language);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    activity.getBaseContext().getResources().updateConfiguration(config, activity.
                            getBaseContext().getResources().getDisplayMetrics());
                    activity.getApplicationContext().getResources().updateConfiguration(config,
                            activity.getResources().getDisplayMetrics());

                    // Restarts the app through the splash screen with the fromsplash extra set to
                    // true; NEW_TASK with CLEAR_TOP and finish keep the old screens from staying
                    // in the back stack.
                    Intent intent = new Intent(activity, SplashScreenActivity.class).
                            putExtra("fromsplash", true)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    toggleDrawer();
                    finish();
                }

                break;
            case R.id.btnCloseSlidingDrawer:
                // Closes the panel without applying anything; the picker keeps the row it was
                // scrolled to.
                slidingDrawer.toggle();
                break;
        }
    }

    /**
     * Required by the implemented interface; nothing in this class registers it as a listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    //DrawerToggle methods used by extended class
    protected void toggleDrawer() {
        // Decides from the navigation view's current state, so calling this while the drawer is
        // open closes it, and otherwise opens it.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    protected void openDrawer() {
        drawerLayout.openDrawer(navigationView);
    }

    protected void closeDrawer() {
        drawerLayout.closeDrawer(navigationView);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against swipe gestures; unlocking restores
     * normal swiping.
     */
    protected void setDrawerLocked(boolean locked) {
        drawerLayout.setDrawerLockMode(locked ?
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Loads the review order URL with the new language code and the device id, for example
     * ?language=FR&deviceid=abc123, in the background web view.
     */
    public void setWebViewLanguage() {

        wvSignOut.setClickable(true);
        wvSignOut.setFocusableInTouchMode(true);
        wvSignOut.getSettings().setJavaScriptEnabled(true);
        String reviewOrder = URLs.reviewOrderUrl + "?userid=" + userId;
        String reviewOrderLink = URLs.reviewOrderUrl + "?" + "language=" + language + "&deviceid=" + androidId;
        wvSignOut.loadUrl(reviewOrderLink);
        WebClientClass webClientClass = new WebClientClass();
        wvSignOut.setWebViewClient(webClientClass);
        WebChromeClient webChromeClient = new WebChromeClient();
        wvSignOut.setWebChromeClient(webChromeClient);
    }

    /**
     * Loads the sign-out URL with the new currency code and the device id, for example
     * ?currency=EUR&deviceid=abc123, in the background web view.
     */
    public void setWebViewCurrency() {

        wvSignOut.setClickable(true);
        wvSignOut.setFocusableInTouchMode(true);
        wvSignOut.getSettings().setJavaScriptEnabled(true);
        String shoppingCartLink = URLs.signOutUrl + "?" + "currency=" + currency + "&deviceid=" + androidId;
        wvSignOut.loadUrl(shoppingCartLink);
        WebClientClass webClientClass = new WebClientClass();
        wvSignOut.setWebViewClient(webClientClass);
        WebChromeClient webChromeClient = new WebChromeClient();
        wvSignOut.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onBackPressed() {
        // On the home screen, back closes every activity in the task's affinity; on any other
        // screen it only finishes that screen. Each path uses its own exit animation.
        if (activity instanceof MainActivity) {
            activity.finishAffinity();
            overridePendingTransition(R.anim.stay, R.anim.push_to_bottom);
        } else {
            activity.finish();
            overridePendingTransition(R.anim.stay, R.anim.push_to_right);
        }
    }

    /**
     * The activity parameter is only the Context for the Intent. The MainActivity check reads the
     * field, so the current screen is finished unless it is home. The Intent is stored in the
     * shared intent field.
     */
    public void startSpecificActivity(Activity activity, Class<?> cls) {
        intent = new Intent(activity, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
        if (!(this.activity instanceof MainActivity)) {
            finish();
        }
    }

    /**
     * Sets the background of the drawer's main content layout, for subclasses.
     */
    public void setBackgroundColor(int color) {
        rlMainContent.setBackgroundColor(color);
    }

    /**
     * Builds the parameters for the feed dialog: the same fb_msg text for message, post and
     * description, the app name, a store link built from the package name, a picture and page
     * display. The listener logs both kinds of error, shows a thank-you toast on completion and
     * ignores cancel.
     */
    public void postToWall() {
        String appLink = activity.getPackageName();
        final String message = activity.getResources().getString(R.string.fb_msg);
        final String description = activity.getResources().getString(R.string.fb_msg);
        Bundle params = new Bundle();
        params.putString("description", description);
        params.putString("message", message);
        params.putString("post", message);
        params.putString("name", activity.getResources().getString(R.string.app_name));
        final String ttl = "https://play.google.com/store/apps/details?id=" + appLink;
        params.putString("link", ttl);
        params.putString("picture", "http://images.example/images/logo.png");
        params.putString("display", "page");
        // Passes this activity to the Facebook client, which shows the feed dialog over it; the
        // listener runs when the dialog closes.
        facebook.dialog(this, "feed", params, new Facebook.DialogListener() {
            @Override
            public void onFacebookError(FacebookError e) {
                Log.d("FaceBook Error", "FaceBookError : " + e.getMessage());
            }

            @Override
            public void onError(DialogError e) {
                Log.d("FaceBook Error", "DialogError : " + e.getMessage());
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onComplete(Bundle values) {
                Toast.makeText(activity, "Thanks for Sharing", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}

/*
 * Home screen activity. On creation it schedules a repeating cleanup alarm for a logged-in user,
 * sends a cart-count request and opens the local databases. It fills a RecyclerView of guide
 * entries from cached HomeGuideDB rows, or from a network call when no rows are cached; that call
 * also applies insert, update and delete changes to the database. It may then show a rating
 * prompt, driven by a stored app-open counter, and an upgrade prompt built from JSON stored under
 * "app_upgrade". On each start for a logged-in user it refreshes the wish list and purchased
 * products in background tasks. Back must be pressed twice within two seconds to leave.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taltelin.hohoapp.adapter.HomeGuideAdapter;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.commonasync.CartCountAsync;
import com.taltelin.hohoapp.commonasync.ParseProduct;
import com.taltelin.hohoapp.commonasync.ParseWishList;
import com.taltelin.hohoapp.database.HomeGuideDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.helper.DownloadImageHelper;
import com.taltelin.hohoapp.logincommon.CommonAddToWishList;
import com.taltelin.hohoapp.model.AddToWishListEntity;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.appapgrade.Upgrade;
import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.model.homeguide.HomeGuideResponseEntity;
import com.taltelin.hohoapp.parser.HomeGuideParser;
import com.taltelin.hohoapp.preferences.AddToWishListPrefrences;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.UDF;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends DrawerActivity {
    RecyclerView rvHomeGuide;
    HomeGuideAdapter homeGuideAdapter;
    RecyclerView.LayoutManager layoutManager;
    public Activity activity;
    HomeGuideDB homeGuideDB;
    /**
     * Initial value only. initalizeDatabase overwrites it, but mapData reads this field first, so
     * reordering those calls in onCreate changes which name the purchase and attraction databases
     * are opened with.
     */
    String dbName = "hoho.sqlite";
    ArrayList<Guidelist> alGuideList = new ArrayList<>();
    /**
     * Key prefix; callHomeGuideAPI appends the current language so each language keeps its own
     * last-upgrade date.
     */
    String PREFHOMEGUIDELASTUPGRADE = "prefHomeGuideLastUpgrade";
    /**
     * This key and the two below hold the last recorded message version for each upgrade message
     * type; upgradeAppSetting reads them with "1.0" as the default.
     */
    String INFOUPGRADEVERSION = "infoUpgradeVersion";
    String SOFTUPGRADEVERSION = "softUpgradeVersion";
    String FORCEUPGRADEVERSION = "forceUpgradeVersion";
    /**
     * Set by the first back press and cleared by a delayed handler two seconds later; a second
     * press while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private PurchasedDB purchasedDB;
    private TourAttractionsDB tourAttractionsDb;
    private BuiltMyTripResponse builtMyTripResponse = new BuiltMyTripResponse();
    /**
     * Reused inside the parseProduct loop to hold the attraction looked up for each purchased
     * product.
     */
    private TourAttraction tourAttraction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        clearSetUp();
        getCartCount();
        mapWidget();
        mapData();
        initalizeDatabase();
        setUpRating();
        checkForUpgradeApp();
        checkAdmin();
    }

    private void checkAdmin() {
        if (userId != null) {
            String debug = ApplicationPreferences.getValue(ConstantUtil.Prefrences.DEBUGDATA, activity);
            String email = UserPrefernces.getUserValue(ConstantUtil.Prefrences.EMAIL, activity);
            if ((debug != null) && (!TextUtils.isEmpty(email))) {
                if (debug.contains(email)) {
                    ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "true", activity);
                } else {
                    ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "false", activity);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen from another screen counts as a new
        // home screen view.
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.HOMESCREEN, "", "");
    }

    /**
     * Consumes a one-shot upgrade message stored as JSON. It parses the message, may show a
     * dialog, then clears the key so the message is handled only once. If parsing or handling
     * throws, the clearing line is skipped and the JSON stays stored for the next launch.
     */
    private void checkForUpgradeApp() {
        String value = ApplicationPreferences.getValue("app_upgrade", null, activity);
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new Gson();
            try {
                Upgrade upgrade = gson.fromJson(value, Upgrade.class);
                upgradeAppSetting(upgrade);
                ApplicationPreferences.setValue("app_upgrade", null, activity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Schedules CleanUpService to run every minute for a logged-in user
    private void clearSetUp() {
        if (!TextUtils.isEmpty(userId)) {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(MainActivity.this, CleanUpService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
            // launch, so setting the alarm again replaces the existing one instead of adding a
            // second.
            PendingIntent pendingIntent = PendingIntent.getService(activity, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.SECOND, 10);
            // The first trigger is the current wall-clock time, so the service fires right away;
            // RTC_WAKEUP lets the alarm wake the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    60000L, pendingIntent);
        }
    }

    /**
     * Shows the cached guide list straight from HomeGuideDB. Only when the table yields no rows
     * does it fall back to the network fetch, so an existing cache is not refreshed from this
     * method.
     */
    private void initalizeDatabase() {
        dbName = CommonParamsUtil.getDatabaseName(activity);
        homeGuideDB = new HomeGuideDB(activity, dbName);
        HomeGuideResponseEntity entity = new HomeGuideResponseEntity();
        entity = homeGuideDB.selectData();
        if (entity != null && entity.getGuidelist() != null && entity.getGuidelist().size() > 0) {
            alGuideList = entity.getGuidelist();
            setAdapter();
        } else {
            callHomeGuideAPI();
        }
    }

    /**
     * Fetches guide changes since the last known date and applies them to HomeGuideDB, only when
     * online and at most once per stored day-of-month marker.
     */
    private void callHomeGuideAPI() {
        if (UDF.isOnline(activity)) {
            String lastDate = null;
            try {
                lastDate = homeGuideDB.getLastUpdatedDate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no date in the database, the request starts from this fixed date.
            if (lastDate == null) {
                lastDate = "2015-01-01";
            }
            // A stored per-language date, if present, takes precedence over the database date; for
            // example, language "en" reads the key prefHomeGuideLastUpgradeen.
            String lastUpgradeDate = ApplicationPreferences.getValue(PREFHOMEGUIDELASTUPGRADE + language, lastDate, activity);
            // Only the day of the month, e.g. "14". On the 14th of the following month the marker
            // matches again and the fetch is skipped.
            String currentDate = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
            String dailyMarker = ApplicationPreferences.getValue(ConstantUtil.Prefrences.UPGRADEHOMEGUIDEDAILY, null, activity);
            if (dailyMarker == null || !dailyMarker.equals(currentDate)) {
                // The callback applies each item by its status letter: "A" inserts, "U" updates,
                // and "D" or an empty status deletes; any other status is ignored.
                HomeGuideParser.getHomeGuide(lastUpgradeDate, activity, homeGuideResponse -> {
                    if (homeGuideResponse != null && homeGuideResponse.getGuidelist() != null && homeGuideResponse.getGuidelist().size() > 0) {
                        alGuideList = homeGuideResponse.getGuidelist();
                        if (alGuideList.size() > 0) {
                            for (int i = 0; i < homeGuideResponse.getGuidelist().size(); i++) {
                                if (homeGuideResponse.getGuidelist().get(i).getStatus().equalsIgnoreCase("A")) {
                                    homeGuideDB.insert(alGuideList.get(i).getScreencode(), alGuideList.get(i).getSortorder(), alGuideList.get(i).getImageurl(), alGuideList.get(i).getTitle(), homeGuideResponse.getLastupdateddate());
                                } else if (homeGuideResponse.getGuidelist().get(i).getStatus().equalsIgnoreCase("U")) {
                                    homeGuideDB.updateData(alGuideList.get(i).getScreencode(), alGuideList.get(i).getSortorder(), alGuideList.get(i).getImageurl(), alGuideList.get(i).getTitle(), homeGuideResponse.getLastupdateddate());
                                } else if (homeGuideResponse.getGuidelist().get(i).getStatus().equalsIgnoreCase("D") || homeGuideResponse.getGuidelist().get(i).getStatus().equalsIgnoreCase("")) {
                                    homeGuideDB.deleteData(alGuideList.get(i).getScreencode(), alGuideList.get(i).getImageurl(), alGuideList.get(i).getTitle());
                                }
                            }
                            // After the database loop, image downloads start for the whole
                            // response list, tagged with the response's last-updated date, and the
                            // adapter is rebuilt from that list.
                            DownloadImageHelper.alHomeGuideDownload(alGuideList, homeGuideResponse.getLastupdateddate());
                            setAdapter();
                        }
                    }
                });
                // Runs right after the request is issued, with whatever alGuideList holds at that
                // point; setAdapter leaves the adapter unset when that list is empty.
                setAdapter();
                // The marker is written whatever the response, so a fetch that returns nothing is
                // not repeated until the day of the month changes.
                ApplicationPreferences.setValue(ConstantUtil.Prefrences.UPGRADEHOMEGUIDEDAILY, currentDate, activity);
            }
        }
    }


    @Override
    public void onBackPressed() {
        backPressTwiceToexit();
    }

    /**
     * The first press only arms the flag and shows a Snackbar. The lambda posted to a Handler on
     * the calling thread resets the flag after 2000 ms, so two presses more than two seconds apart
     * do not exit.
     */
    private void backPressTwiceToexit() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getResources().getString(R.string.backpress_alert), Snackbar.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * Sets ISSIGNINALLDISPLAY to true on every creation and opens the purchase and attraction
     * databases that parseProduct uses later.
     */
    private void mapData() {
        ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.ISSIGNINALLDISPLAY, true, activity);
        purchasedDB = new PurchasedDB(activity, dbName);
        tourAttractionsDb = new TourAttractionsDB(activity, dbName);
    }

    @Override
    protected void onStart() {
        // Runs on every start, not only on creation, so coming back to this screen fetches the
        // wish list and products again for a logged-in user. A pending add-to-wish-list entity
        // saved in preferences is sent again only when the device is online.
        super.onStart();
        if (CommonParamsUtil.getUserId(activity) != null) {
            new ParseWishList(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            parseProduct();
            AddToWishListEntity addEntity = AddToWishListPrefrences.getAddToWishListString(ConstantUtil.Prefrences.PREADDTOWISHLIST, null, activity);
            if (UDF.isOnline(activity) && addEntity != null) {
                new CommonAddToWishList(addEntity, activity);
            }
        }
    }

    public void mapWidget() {
        super.setBackgroundColor(getResources().getColor(R.color.drawer_bg_color));
        rvHomeGuide = (RecyclerView) findViewById(R.id.rvHomeGuide);
    }


    /**
     * A new LinearLayoutManager is attached on each call, but the adapter is replaced only when
     * the list is non-empty, so an empty list keeps any previous adapter.
     */
    private void setAdapter() {
        layoutManager = new LinearLayoutManager(activity);
        rvHomeGuide.setLayoutManager(layoutManager);
        if (alGuideList != null && alGuideList.size() > 0) {
            homeGuideAdapter = new HomeGuideAdapter(activity, alGuideList);
            rvHomeGuide.setAdapter(homeGuideAdapter);
        }
    }


    /**
     * Prompts after at least 5 recorded opens for a user who never chose remind-later, or after at
     * least 3 opens once remind-later was chosen; a user marked as rated is not prompted. Showing
     * the prompt resets the counter to 0. For example, count 5 with no flags resets the counter
     * and shows the dialog, while count 4 does nothing.
     */
    public void setUpRating() {
        int appOpenCount = ApplicationPreferences.getIntValue(ConstantUtil.Prefrences.APPOPEN, activity);
        boolean isRated = ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.RATED, activity);
        boolean isRateLater = ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.RATELATER, activity);
        if (appOpenCount >= 5 && !isRateLater && !isRated) {
            ApplicationPreferences.setIntValue(ConstantUtil.Prefrences.APPOPEN, 0, activity);
            if (!isRated) {
                showRateDialog(activity);
            }
        } else if (appOpenCount >= 3 && isRateLater && !isRated) {
            ApplicationPreferences.setIntValue(ConstantUtil.Prefrences.APPOPEN, 0, activity);
            if (!isRated) {
                showRateDialog(activity);
            }
        }
    }


    /**
     * Static so any activity can show it. It builds an untitled, non-cancelable dialog from
     * rating_dialog, so the only way out is one of its two buttons.
     */
    public static void showRateDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // The window background and requestWindowFeature are set before setContentView, which
        // requestWindowFeature requires; the transparent background lets the layout's own shape
        // show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.rating_dialog, null, false);

        TextView mRemindLaterTV = (TextView) layout.findViewById(R.id.tvRemindLater);
        TextView mRateNowTV = (TextView) layout.findViewById(R.id.tvRateItNow);

        mRateNowTV.setOnClickListener(v -> {
            Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.RATENOWACTION);
            String app_package_name = activity.getPackageName();
            // Opens the store listing for this app's own package name.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
            // RATED is set only after startActivity returns; if no app can handle the URL,
            // startActivity throws and the flag stays unset.
            ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.RATED, true, activity);
            if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        mRemindLaterTV.setOnClickListener(v -> {
            Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.RATELATERACTION);
            // Remind-later switches setUpRating to the 3-open threshold and restarts the count
            // from 0.
            ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.RATELATER, true, activity);
            ApplicationPreferences.setIntValue(ConstantUtil.Prefrences.APPOPEN, 0, activity);
            if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(layout);
        // Skipped while the activity is finishing, because the dialog cannot attach to a closing
        // window.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sends the device id as a one-field JSON body, e.g. {"deviceid":"abc123"}. The anonymous
     * override only calls through, so CartCountAsync's own result handling is unchanged.
     */
    private void getCartCount() {
        String json = "{\"deviceid\":\"" + CommonParamsUtil.getAndroidId(this) + "\"}";
        new CartCountAsync(this, json) {
            @Override
            protected void onPostExecute(RegisterResponse res) {
                super.onPostExecute(res);
            }
        }.execute();
    }

    /**
     * Each message type (info, soft, force) is checked against its own stored version, defaulting
     * to "1.0". The dialog is shown only when the incoming version differs, ignoring case; for
     * example, a soft message with version "2.3" and nothing stored is compared with "1.0" and
     * shown. An unknown type or a null version shows nothing.
     */
    public void upgradeAppSetting(Upgrade upgrade) {
        if (upgrade != null && upgrade.getMessagetype() != null) {
            if (upgrade.getMessagetype().equalsIgnoreCase("info")) {
                String INFOUPGRADEVERSIONOLD = ApplicationPreferences.getValue(INFOUPGRADEVERSION, "1.0", activity);
                if (upgrade.getMessageversion() != null && !upgrade.getMessageversion().equalsIgnoreCase(INFOUPGRADEVERSIONOLD)) {
                    showUpgradeDialog(activity, upgrade);
                }
            } else if (upgrade.getMessagetype().equalsIgnoreCase("soft")) {
                String SOFTUPGRADEVERSIONOLD = ApplicationPreferences.getValue(SOFTUPGRADEVERSION, "1.0", activity);
                if (upgrade.getMessageversion() != null && !upgrade.getMessageversion().equalsIgnoreCase(SOFTUPGRADEVERSIONOLD)) {
                    showUpgradeDialog(activity, upgrade);
                }
            } else if (upgrade.getMessagetype().equalsIgnoreCase("force")) {
                String FORCEUPGRADEVERSIONOLD = ApplicationPreferences.getValue(FORCEUPGRADEVERSION, "1.0", activity);
                if (upgrade.getMessageversion() != null && !upgrade.getMessageversion().equalsIgnoreCase(FORCEUPGRADEVERSIONOLD)) {
                    showUpgradeDialog(activity, upgrade);
                }
            }
        }
    }

    /**
     * Fills in the message and the button labels from the upgrade, keeping the layout's default
     * label when a field trims to empty, then wires the buttons according to the message type.
     */
    public void showUpgradeDialog(Activity activity, Upgrade upgrade) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.update_dialog);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView tvPositive = (TextView) dialog.findViewById(R.id.tvPositive);
        TextView tvNegative = (TextView) dialog.findViewById(R.id.tvNegative);
        tvMessage.setText(upgrade.getMessage());

        if (!TextUtils.isEmpty(upgrade.getPositivebutton().toString().trim())) {
            tvPositive.setText(upgrade.getPositivebutton().toString().trim());
        }
        if (!TextUtils.isEmpty(upgrade.getDismissbutton().toString().trim())) {
            tvNegative.setText(upgrade.getDismissbutton().toString().trim());
        }

        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // For info, either button records the version, so the same info version passes
        // upgradeAppSetting's check only once. The positive button saves it before opening the
        // URL, so a failed launch still counts as seen.
        if (upgrade.getMessagetype().equalsIgnoreCase("info")) {
            tvPositive.setOnClickListener(v -> {
                if (upgrade.getUrl() != null) {
                    ApplicationPreferences.setValue(INFOUPGRADEVERSION, upgrade.getMessageversion(), activity);
                    try {
                        Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.UPGRADENOWACTION);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.getUrl())));
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tvNegative.setOnClickListener(v -> {
                ApplicationPreferences.setValue(INFOUPGRADEVERSION, upgrade.getMessageversion(), activity);
                Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.UPGRADELATERACTION);
                dialog.dismiss();
            });
        } else if (upgrade.getMessagetype().equalsIgnoreCase("soft")) {
            tvPositive.setOnClickListener(v -> {
                if (upgrade.getUrl() != null) {
                    try {
                        Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.UPGRADENOWACTION);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.getUrl())));
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tvNegative.setOnClickListener(v -> {
                Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.UPGRADELATERACTION);
                dialog.dismiss();
            });
        } else if (upgrade.getMessagetype().equalsIgnoreCase("force")) {
            // Force hides the dismiss option. Because the dialog is non-cancelable, the only exit
            // is the positive button, which opens the URL and finishes this activity; with a null
            // URL that button does nothing.
            tvNegative.setVisibility(View.GONE);
            tvPositive.setOnClickListener(v -> {
                if (upgrade.getUrl() != null) {
                    Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.UPGRADENOWACTION);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.getUrl())));
                    finish();
                }
            });
        }
    }

    /**
     * Fetches the purchased products for this device on the thread pool. On a "SUCCESS" status it
     * checks the user's purchase rows selected with flag "no" against the downloaded folders under
     * hoho/<language>.
     */
    public void parseProduct() {
        new ParseProduct(activity, CommonParamsUtil.getAndroidId(activity), response -> {
            builtMyTripResponse = (BuiltMyTripResponse) response;
            if (builtMyTripResponse != null && builtMyTripResponse.getRequestStatus() != null
                    && builtMyTripResponse.getRequestStatus().getStatus() != null
                    && builtMyTripResponse.getRequestStatus().getStatus().equals("SUCCESS")) {

                ArrayList<PurchasedEntity> alList = new ArrayList<>();
                alList = purchasedDB.selectDataByUser(userId, "no");
                // The language is lowercased for the folder path; for example, "EN" gives hoho/en.
                File checkIsDir = UDF.getChildrenFolder("hoho/" + language.toLowerCase(), activity);
                // A purchase whose product id has a TourAttractionsDB row is counted. Otherwise,
                // any subfolder whose name matches that product id, ignoring case, is emptied and
                // then removed.
                if (alList.size() > 0) {
                    int count = 0;
                    for (int i = 0; i < alList.size(); i++) {
                        PurchasedEntity purchasedEntity = new PurchasedEntity();
                        purchasedEntity = alList.get(i);
                        if (purchasedEntity != null) {
                            tourAttraction = new TourAttraction();
                            tourAttraction = tourAttractionsDb.selectDataById(purchasedEntity.getProductid());
                            if (tourAttraction != null) {
                                count++;
                            } else {
                                if (checkIsDir.isDirectory()) {
                                    File[] files = checkIsDir.listFiles();
                                    for (int j = 0; j < files.length; j++) {
                                        if (files[j].isDirectory()) {
                                            if (files[j].getName().toString().equalsIgnoreCase(purchasedEntity.getProductid())) {
                                                String[] filchildren = files[j].list();
                                                // Child files are deleted one by one first because
                                                // File.delete removes only empty directories; nested
                                                // subfolders inside a product folder are not
                                                // descended into.
                                                for (int k = 0; k < filchildren.length; k++) {
                                                    new File(files[j], filchildren[k]).delete();
                                                }
                                                files[j].delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // If no purchase matched an attraction, every subfolder of the language folder
                    // is cleared. For example, three purchases all missing from TourAttractionsDB
                    // leave count at 0 and remove all product folders.
                    if (count <= 0) {
                        if (checkIsDir.isDirectory()) {
                            File[] files = checkIsDir.listFiles();
                            for (int j = 0; j < files.length; j++) {
                                if (files[j].isDirectory()) {
                                    String[] filchildren = files[j].list();
                                    for (int k = 0; k < filchildren.length; k++) {
                                        new File(files[j], filchildren[k]).delete();
                                    }
                                    files[j].delete();
                                }
                            }
                        }
                    }
                } else {
                    // With no purchase rows, the "launch" preference is cleared and every
                    // subfolder of the language folder is removed the same way.
                    ApplicationPreferences.setValue("launch", null, activity);
                    if (checkIsDir.isDirectory()) {
                        File[] files = checkIsDir.listFiles();
                        for (int j = 0; j < files.length; j++) {
                            if (files[j].isDirectory()) {
                                String[] filchildren = files[j].list();
                                for (int k = 0; k < filchildren.length; k++) {
                                    new File(files[j], filchildren[k]).delete();
                                }
                                files[j].delete();
                            }
                        }
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}

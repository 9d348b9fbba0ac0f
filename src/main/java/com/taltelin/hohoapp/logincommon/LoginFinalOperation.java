/*
 * Completes a login. It stores the user's id, name and email, deletes downloaded product folders
 * when a different user signs in, sets the admin flag from the debug list, and then refreshes
 * notifications. The notification callback starts ParseProduct on the thread pool. On SUCCESS,
 * purchased rows are checked against the tour attraction table, folders of products that are not
 * found are deleted, and a login status is saved. Either constructor starts this whole chain at
 * once. The chain ends by dismissing the progress dialog, opening the purchase screen or the main
 * screen, and finishing the current activity.
 */
package com.taltelin.hohoapp.logincommon;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltelin.hohoapp.MainActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.commonasync.ParseProduct;
import com.taltelin.hohoapp.database.NotificationDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.interfaces.CommonInterface;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.model.login.LoginResponseEntity;
import com.taltelin.hohoapp.parser.NotificationListParser;
import com.taltelin.hohoapp.preferences.LanguagePreferences;
import com.taltelin.hohoapp.preferences.OldUserPrefernces;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import io.reactivex.annotations.Nullable;

public class LoginFinalOperation {
    private Activity activity;
    /**
     * Both default to false, so the tour attraction constructor always leads to MainActivity.
     */
    private boolean admin = false, fromAddTicket;
    private SearchDialog progressdialog;
    private String androidId, userId, loginStatus, email, language;
    private LoginResponseEntity loginResponse;
    private BuiltMyTripResponse builtMyTripResponse;
    private PurchasedEntity purchasedEntity;
    private ArrayList<PurchasedEntity> alPurchased;
    private TourAttractionsDB tourAttractionsDatabase;
    private PurchasedDB purchasedDB;
    private ArrayList<Language> alLanguageEntity = new ArrayList<>();
    private TourAttraction tourAttraction;

    /**
     * The tourAttraction passed in here is overwritten during parseProduct's purchased-row loop.
     */
    public LoginFinalOperation(Activity activity, LoginResponseEntity loginResponse, String email, TourAttraction tourAttraction, SearchDialog progressdialog) {
        this.tourAttraction = tourAttraction;
        mainFunction(activity, loginResponse, email, progressdialog);

    }

    public LoginFinalOperation(Activity activity, LoginResponseEntity loginResponse, String email, SearchDialog progressdialog, boolean fromAddTicket) {
        this.fromAddTicket = fromAddTicket;
        mainFunction(activity, loginResponse, email, progressdialog);
    }

    /**
     * Shared setup for both constructors; loginResponse and its request status must be non-null,
     * because they are read without checks.
     */
    private void mainFunction(Activity activity, LoginResponseEntity loginResponse, String email, SearchDialog progressDialog) {
        this.activity = activity;
        this.loginResponse = loginResponse;
        this.progressdialog = progressDialog;
        this.email = email;
        String databaseName = CommonParamsUtil.getDatabaseName(activity);
        androidId = CommonParamsUtil.getAndroidId(activity);
        // This id selects the purchased rows examined later in parseProduct.
        userId = this.loginResponse.getRequeststatus().getRegisteruserid();
        language = CommonParamsUtil.getLanguage(activity);

        tourAttractionsDatabase = new TourAttractionsDB(activity, databaseName);
        purchasedDB = new PurchasedDB(activity, databaseName);

        //set user id, user name and email in preference
        UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERID,
                this.loginResponse.getRequeststatus().getRegisteruserid(), activity);
        UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERFNAME,
                this.loginResponse.getRequeststatus().getName(), activity);
        UserPrefernces.setUserValue(ConstantUtil.Prefrences.EMAIL,
                email, activity);

        String debugMode = ApplicationPreferences.getValue(ConstantUtil.Prefrences.DEBUGDATA, activity);
        // checkOldUser must run before OLDUSERID is overwritten with this login's id on the next
        // step.
        checkOldUser(CommonParamsUtil.getUserId(activity), CommonParamsUtil.getOldUserId(activity));
        OldUserPrefernces.setOldUserValue(ConstantUtil.Prefrences.OLDUSERID,
                this.loginResponse.getRequeststatus().getRegisteruserid(), activity);
        if (debugMode != null) {
            if (debugMode.contains(email)) {
                admin = true;
                ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "true", activity);
            } else {
                admin = false;
                ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "false", activity);
            }
        }

        NotificationDB notificationDB = new NotificationDB(activity, CommonParamsUtil.getDatabaseName(activity));
        // Old notifications are cleared before the fresh list is requested.
        notificationDB.clear();

        // parseProduct is passed as the callback, so the product request starts only from that
        // call.
        NotificationListParser.getNotificationList(activity, this::parseProduct);
    }

    /**
     * Replaces the progressdialog field, so a later dismissProgress closes this new dialog instead
     * of the one passed to the constructor.
     */
    public void showProgress() {
        if (!activity.isFinishing()) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            View progressImage = progressdialog.findViewById(R.id.loading_icon);
            Animation aniRotate = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
            progressImage.startAnimation(aniRotate);
        }
    }

    /**
     * Safe to call repeatedly; the isShowing check makes the second call in openNextScreen a
     * no-op.
     */
    public void dismissProgress() {
        if (!activity.isFinishing()) {
            if (progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
            }
        }
    }

    /**
     * The callback ends by opening the next screen, whether the request succeeded or failed; with no
     * status it does so once the error dialog is closed.
     */
    private void parseProduct() {
        new ParseProduct(activity, androidId, new CommonInterface() {
            @Override
            public void response(@Nullable Object object) {
                dismissProgress();
                builtMyTripResponse = (BuiltMyTripResponse) object;

                if (builtMyTripResponse != null && builtMyTripResponse.getRequestStatus() != null
                        && builtMyTripResponse.getRequestStatus().getStatus() != null) {

                    // A non-SUCCESS status skips this block and saves no login status, but still
                    // reaches openNextScreen.
                    if (builtMyTripResponse.getRequestStatus().getStatus().equals("SUCCESS")) {

                        alPurchased = new ArrayList<>();
                        alPurchased = purchasedDB.selectDataByUser(userId, "no");

                        // Only the folder for the current language is pruned here. The
                        // cross-language cleanup happens in checkOldUser.
                        File rootfolder = UDF.getChildrenFolder("hoho/" + language.toLowerCase(), activity);

                        if (alPurchased.size() > 0) {
                            // Counts purchased products still present in the tour attraction
                            // table. For example, with three rows of which one is found, i1 is 1
                            // and the status is WithLogin. The two missing products' folders are
                            // deleted by a case-insensitive name match.
                            int i1 = 0;
                            for (int i = 0; i < alPurchased.size(); i++) {
                                purchasedEntity = new PurchasedEntity();
                                purchasedEntity = alPurchased.get(i);
                                if (purchasedEntity != null) {
                                    tourAttraction = new TourAttraction();
                                    tourAttraction = tourAttractionsDatabase.selectDataById(purchasedEntity.getProductid());
                                    if (tourAttraction != null) {
                                        i1 = i1 + 1;
                                    } else {
                                        // Removes only the subfolder named after the missing
                                        // product id, deleting its files first so the directory is
                                        // empty.
                                        if (rootfolder.isDirectory()) {
                                            File[] subfolder = rootfolder.listFiles();
                                            for (int i2 = 0; i2 < subfolder.length; i2++) {
                                                if (subfolder[i2].isDirectory()) {
                                                    if (subfolder[i2].getName().toString().equalsIgnoreCase(purchasedEntity.getProductid())) {
                                                        String[] filsnames = subfolder[i2].list();
                                                        for (int j = 0; j < filsnames.length; j++) {
                                                            (new File(subfolder[i2], filsnames[j])).delete();
                                                        }
                                                        subfolder[i2].delete();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // If none of the purchased products are found, every subfolder under
                            // the language folder is deleted and the user is treated as registered
                            // only.
                            if (i1 > 0) {
                                loginStatus = "WithLogin";
                            } else {
                                if (rootfolder.isDirectory()) {
                                    File[] subfolder = rootfolder.listFiles();
                                    for (int i2 = 0; i2 < subfolder.length; i2++) {
                                        if (subfolder[i2].isDirectory()) {
                                            String[] filsnames = subfolder[i2].list();
                                            for (int j = 0; j < filsnames.length; j++) {
                                                (new File(subfolder[i2], filsnames[j])).delete();
                                            }
                                            subfolder[i2].delete();
                                        }
                                    }
                                }
                                loginStatus = "WithRegistration";
                            }

                        } else {

                            // With no purchased rows, the LAUNCH preference is cleared along with
                            // all downloaded folders.
                            ApplicationPreferences.setValue(ConstantUtil.Prefrences.LAUNCH, null, activity);
                            if (rootfolder.isDirectory()) {
                                File[] subfolder = rootfolder.listFiles();
                                for (int i2 = 0; i2 < subfolder.length; i2++) {
                                    if (subfolder[i2].isDirectory()) {
                                        String[] filsnames = subfolder[i2].list();
                                        for (int j = 0; j < filsnames.length; j++) {
                                            (new File(subfolder[i2], filsnames[j])).delete();
                                        }
                                        subfolder[i2].delete();
                                    }
                                }
                            }
                            loginStatus = "WithRegistration";

                        }

                        // Unlike the check in mainFunction, this read supplies a default list. The
                        // empty-email test matters because every string contains "", so an empty
                        // email would always grant admin.
                        String debugMode = ApplicationPreferences.getValue(ConstantUtil.Prefrences.DEBUGDATA, "debug@example.com", activity);
                        if (debugMode != null && !email.equals("")) {
                            if (debugMode.contains(email)) {
                                admin = true;
                                ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "true", activity);
                            } else {
                                admin = false;
                                ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "false", activity);
                            }
                        }

                        // Saved only on the SUCCESS path; loginStatus is always assigned on one of
                        // the branches above.
                        UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);
                    }
                }else{
                    // This is shown only when the response or its status is missing; the next
                    // screen opens once the user closes it.
                    DialogUtil.getdialog(activity.getResources().getString(R.string.error),activity)
                            .setOnDismissListener(dialog -> openNextScreen());
                    return;

                }

                // Reached after both SUCCESS and other statuses. The missing-status branch returns
                // early and defers this call to the dialog's dismissal.
                openNextScreen();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openNextScreen() {
        dismissProgress();
        // From add-ticket, the purchase screen is opened with CLEAR_TOP. Otherwise MainActivity is
        // started plainly. Both branches finish this activity.
        if (fromAddTicket) {

            Intent home = new Intent(activity, MyPurchaseActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(home);
            activity.finish();
        } else {

            Intent home = new Intent(activity, MainActivity.class);
            activity.startActivity(home);
            activity.finish();
        }
    }

    private void checkOldUser(String presentUser, String lastUser) {
        // Runs when the ids differ, ignoring case, or when no previous id exists. A null lastUser
        // makes equalsIgnoreCase false, so the cleanup also runs then.
        if (!presentUser.equalsIgnoreCase(lastUser) || TextUtils.isEmpty(lastUser)) {
            // a different user logged in: remove downloaded folders of purchased products
            alPurchased = purchasedDB.selectData();

            // Fills alLanguageEntity, which the nested loop needs to build a path for every stored
            // language.
            getPreferenceLanguage();

            if (alPurchased != null && alPurchased.size() > 0) {
                for (int i = 0; i < alPurchased.size(); i++) {

                    for (int j = 0; j < alLanguageEntity.size(); j++) {
                        // Checks one path per product per language. For example, 2 products and 3
                        // languages give 6 folders, each deleted only if it exists.
                        File file = UDF.getDownloadFolder("hoho/" + alLanguageEntity.get(j).getCode().toLowerCase().trim() + "/" + alPurchased.get(i).getProductid(), activity);

                        if (file.exists())
                            deleteRecursive(file);

                    }
                }
            }
        }
    }

    /**
     * Deletes children before the folder itself, because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file, which ends the recursion.
     */
    private void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private void getPreferenceLanguage() {
        //build language list from stored language codes
        Set<String> languageCodeSet = LanguagePreferences.getLanguageCodeSet(activity);
        // Rebuilt on each call, so stale language entries do not accumulate.
        alLanguageEntity = new ArrayList<>();
        Language language;
        for (String languageCode : languageCodeSet) {
            String languageName = LanguagePreferences.getLanguageName(languageCode, activity);
            language = new Language(languageCode, languageName);
            alLanguageEntity.add(language);
        }
    }
}

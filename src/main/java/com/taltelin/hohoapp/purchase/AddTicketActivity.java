/*
 * Lets a user attach a purchased ticket to their account by entering an email, a ticket reference
 * and, when signed in, a tour date. Guests go through a login request that sends the ticket
 * reference as the password. The result then leads to the consent screen, the password-change
 * screen or final login handling. Signed-in users post the booking through BookMyProduct instead.
 * A successful booking starts parseProduct, which refreshes products, prunes downloaded product
 * folders that no longer match the local tour table, records a login status and finishes with
 * RESULT_OK. One loading dialog and the isDialogVisible flag tie showProgress and dismissProgress
 * together across these steps.
 */
package com.taltelin.hohoapp.purchase;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltelin.hohoapp.ChangePassword;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.UserConsentActivity;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.logincommon.LoginFinalOperation;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.Customer;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.model.dataconsent.DataConsentResponseEntity;
import com.taltelin.hohoapp.parser.AddYourBookingParser;
import com.taltelin.hohoapp.parser.DataConsentParser;
import com.taltelin.hohoapp.parser.LoginParser;
import com.taltelin.hohoapp.parser.ProductParser;
import com.taltelin.hohoapp.preferences.LanguagePreferences;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is kept in a field so that inner classes and callbacks all use the same context.
 */
public class AddTicketActivity extends AppCompatActivity implements View.OnClickListener {
    boolean admin = false;
    public Activity activity;
    private TextView tvTourDate;
    private EditText etTicketReferenceNo, etEmail;
    private Button btnAddBookingSubmit;
    private View ticketReferenceHelpView;
    private SearchDialog progressdialog;
    private PurchasedDB purchasedDB;
    private TourAttractionsDB tourAttractionsDatabase;
    private ArrayList<PurchasedEntity> alPurchased = new ArrayList<>();
    private ArrayList<Language> alLanguageEntity = new ArrayList<Language>();
    private WebView wvTicketRefHelp;
    private LinearLayout llHelp, llMainLayout;
    ImageView ivBack;
    private ImageView ivHelpClose;
    private String androidId = null;
    /**
     * userId is null for a guest, and that null decides between the login path and the booking
     * path in onClick, isValidated and the form setup.
     */
    private String userId = null;
    /**
     * Starts as an empty response and is replaced by parseProduct's background fetch.
     */
    private BuiltMyTripResponse builtMyTripResponse = new BuiltMyTripResponse();


    /**
     * Receives the chosen day. The month arrives zero-based, so it is shifted by one, and the
     * displayed text is zero-padded to dd-MM-yyyy; for example, day 5 of monthOfYear 0 shows as
     * 05-01 followed by the year.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String sDay = "" + dayOfMonth;
            String sMonth = "" + (monthOfYear + 1);
            String sYear = "" + year;
            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-"
                    + year;
            // The unpadded text still parses, since numeric fields in SimpleDateFormat accept
            // fewer digits; the result is midnight of the chosen day in the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date strDateTimumillisecond;
                strDateTimumillisecond = formatter.parse(date);
                Calendar c = Calendar.getInstance();
                Calendar currentDate = Calendar.getInstance();
                c.setTime(strDateTimumillisecond);
                if (dayOfMonth < 10) {
                    sDay = "0" + dayOfMonth;
                }
                if ((monthOfYear + 1) < 10) {
                    sMonth = "0" + (monthOfYear + 1);
                }
                // Today must be matched by its parts, because today's midnight has already passed
                // and would fail the millisecond test below.
                if (dayOfMonth == currentDate.get(Calendar.DATE) && monthOfYear == currentDate.get(Calendar.MONTH) && year == currentDate.get(Calendar.YEAR)) {
                    {
                        tvTourDate.setText(sDay + "-" + sMonth + "-" + sYear);
                    }
                } else if (System.currentTimeMillis() >= c.
                        getTimeInMillis()) {
                    // Any day before today lands here and leaves the field text unchanged. Later
                    // days pass because their midnight is still ahead.
                    Toast.makeText(activity, "Invalid Tour Date", Toast.LENGTH_LONG).show();
                } else {
                    tvTourDate.setText(sDay + "-" + sMonth + "-" + sYear);
                }
            } catch (ParseException e) {

                // If parsing fails, the padded text is shown without any date check.
                tvTourDate.setText(sDay + "-" + sMonth + "-" + sYear);
                e.printStackTrace();
            }
        }
    };
    /**
     * The lower bound for the picker, reset to today in VisibilityMethod each time the dialog
     * opens and read by LimitedDatePicker.onDateChanged.
     */
    private int minDate, minMonth, minYear;
    /**
     * True only between a showProgress call that actually showed a dialog and the matching
     * dismissProgress.
     */
    private boolean isDialogVisible = false;
    private String currency;
    private String language;
    /**
     * Filled by getDataConset's callback and forwarded to the consent and password-change screens.
     */
    DataConsentResponseEntity dataConsentResponseEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ticket);
        activity = this;
        setupStatusbar();
        // User id, currency, language and device id are read before mappingWidgets, because the
        // form's hint and email lock depend on userId and later requests reuse the other values.
        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);
        androidId = CommonParamsUtil.getAndroidId(activity);
        mappingWidgets();
        // The consent request starts at once so its result can be ready by the time a login
        // response needs to forward it.
        getDataConset();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is reported on every resume, not only on first creation.
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.ADDTICKET, "", "");

    }

    /**
     * Stores the response in dataConsentResponseEntity; nothing else waits on this call.
     */
    private void getDataConset() {
        JSONObject jsonParams = UDF.generateCommonJsonRequest(activity);
        DataConsentParser.getDataConsent(jsonParams,(response)->{
            dataConsentResponseEntity=response;
        });
    }

    /**
     * Draws the status bar in the primary color. setStatusBarColor exists only from Lollipop on,
     * hence the version check.
     */
    private void setupStatusbar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    private void mappingWidgets() {

        // progressdialog starts as a plain SearchDialog so that showProgress can call isShowing on
        // it before any loading dialog exists.
        progressdialog = new SearchDialog(activity);
        tvTourDate = (TextView) findViewById(R.id.tvTourDate);
        etTicketReferenceNo = (EditText) findViewById(R.id.etTicketReference);
        etEmail = (EditText) findViewById(R.id.etEmail);
        // A signed-in user's stored email is filled in and locked, and the date hint changes,
        // since only signed-in users must give a tour date (see isValidated).
        if (userId != null) {
            etEmail.setText(UserPrefernces.getUserValue(ConstantUtil.Prefrences.EMAIL, activity));
            tvTourDate.setHint(activity.getResources().getString(R.string.tour_date));
            etEmail.setEnabled(false);
        } else {
            tvTourDate.setHint(activity.getResources().getString(R.string.tour_date_hint));
            etEmail.setEnabled(true);
        }

        btnAddBookingSubmit = (Button) findViewById(R.id.btnAddBookingSubmit);
        wvTicketRefHelp = (WebView) findViewById(R.id.wvTicketRefHelp);
        // Both local databases are opened under the same per-user database name.
        String userDBPath = CommonParamsUtil.getDatabaseName(activity);
        purchasedDB = new PurchasedDB(activity, userDBPath);
        tourAttractionsDatabase = new TourAttractionsDB(activity, userDBPath);
        ticketReferenceHelpView = findViewById(R.id.ticket_reference_help);
        wvTicketRefHelp = (WebView) findViewById(R.id.wvTicketRefHelp);
        llHelp = (LinearLayout) findViewById(R.id.llHelp);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
        ivHelpClose = (ImageView) findViewById(R.id.ivHelpClose);
        ticketReferenceHelpView.setOnClickListener(this);
        btnAddBookingSubmit.setOnClickListener(this);
        ivHelpClose.setOnClickListener(this);
        tvTourDate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // Focus on the date field also opens the picker, so reaching the field by focus rather
        // than by tap still hides the keyboard and shows the dialog.
        tvTourDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                UDF.hideKeyboard(activity);
                VisibilityMethod();
            }
        });

        btnAddBookingSubmit.setOnClickListener(this);
    }

    /**
     * Resets the minimum to today before showing the picker, so a dialog opened later still blocks
     * earlier days. The isFinishing check skips the dialog once the activity is closing.
     */
    private void VisibilityMethod() {
        final Calendar c = Calendar.getInstance();
        minDate = c.get(Calendar.DAY_OF_MONTH);
        minMonth = c.get(Calendar.MONTH);
        minYear = c.get(Calendar.YEAR);


        if (!activity.isFinishing()) {
            DatePickerDialog datePickerDialog = new LimitedDatePicker(activity, datePickerListener, minYear, minMonth, minDate);
            datePickerDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Submit runs only after isValidated passes. A guest (userId null) goes through login,
        // while a signed-in user posts the booking on the thread-pool executor.
        if (v == btnAddBookingSubmit) {
            if (isValidated()) {

                if (userId == null) {
                    callLoginAPI();
                } else {
                    new BookMyProduct().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else if (v == ivHelpClose) {
            llHelp.setVisibility(View.GONE);
            llMainLayout.setVisibility(View.VISIBLE);
        } else if (v == tvTourDate) {
            UDF.hideKeyboard(activity);
            VisibilityMethod();
        } else if (v == ticketReferenceHelpView) {
            // The help page is loaded only when online; otherwise an error dialog appears and the
            // form stays visible.
            if (UDF.isOnline(activity)) {
                setUpTicketReferenceHelp();
            } else
                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
        } else if (v == ivBack) {
            finish();
        }

    }

    /**
     * Swaps the form for the help panel and loads the help page with the current language and
     * currency as query parameters. WebClientClass then shows a wait dialog while the page loads.
     */
    private void setUpTicketReferenceHelp() {
        llHelp.setVisibility(View.VISIBLE);
        llMainLayout.setVisibility(View.GONE);
        wvTicketRefHelp.loadUrl(URLs.addPurchasedProductHelp + "?language=" + language + "&currency=" + currency);
        wvTicketRefHelp.setWebViewClient(new WebClientClass());

        wvTicketRefHelp.setWebChromeClient(new WebChromeClient());
    }


    /**
     * Checks run in order and stop at the first failure, showing a single dialog: empty email,
     * malformed email, empty reference, then a missing date for signed-in users only. A guest with
     * an empty date passes.
     */
    public boolean isValidated() {
        if (etEmail.getText().toString().length() == 0) {
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.email_mandatory)).show();
            return false;
        } else if (!UDF.EmailValidation(etEmail.getText().toString())) {
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.email_invalid)).show();
            return false;
        } else if ((etTicketReferenceNo.getText().toString().length() == 0)) {
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.add_ticket_reference_mandatory)).show();
            return false;
        } else if ((userId != null) && (tvTourDate.getText().toString().length() == 0)) {
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.tour_date_mandatory)).show();
            return false;
        }


        return true;
    }

    /**
     * Back closes the help panel first if it is open; only a second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (llHelp != null && llHelp.getVisibility() == View.VISIBLE) {
            llHelp.setVisibility(View.GONE);
            llMainLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Dismisses only a dialog that showProgress marked visible, so an extra call does nothing.
     */
    public void dismissProgress() {
        if (!activity.isFinishing()) {
            if (isDialogVisible && progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
                isDialogVisible = false;
            }
        }
    }

    /**
     * A new translucent SearchDialog with the flip animation is built each time. The guards stop a
     * second dialog from stacking over one that is already shown.
     */
    public void showProgress() {
        if (!activity.isFinishing() && !isDialogVisible && !progressdialog.isShowing()) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            progressdialog.findViewById(R.id.loading_icon).
                    startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
            isDialogVisible = true;
        }
    }

    /**
     * The ticket reference goes into the password slot, so the login request signs in with the
     * email and the ticket reference.
     */
    public Customer createCustomer() {
        Customer customer = new Customer();
        customer.setPassword(etTicketReferenceNo.getText().toString());
        customer.setEmailAddress(etEmail.getText().toString());

        return customer;
    }

    /**
     * Builds the common request, adds the email and ticket reference, then shows progress before
     * the asynchronous login call.
     */
    private void callLoginAPI() {
        Customer customer = createCustomer();
        JSONObject jsonObject = UDF.generateCommonJsonRequest(activity);
        try {
            jsonObject.put("emailaddress", customer.getEmailAddress());
            jsonObject.put("password", customer.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress();

        // A null response is treated as no connection. SUCCESS without consent opens
        // UserConsentActivity, and SUCCESS with consent plus a required password change opens
        // ChangePassword. Otherwise LoginFinalOperation takes over. Both intents carry the login
        // response, the consent data, a fresh Customer and the FROMADDTICKET flag.
        LoginParser.loginDetails(jsonObject, (loginResponseEntityOptional) -> {
            if (loginResponseEntityOptional != null) {
                if (loginResponseEntityOptional.getRequeststatus().getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (loginResponseEntityOptional.getRequeststatus().getIsconsentgiven()) {
                        if (loginResponseEntityOptional.getRequeststatus().getPasswordchangerequired()) {
                            dismissProgress();
                            Intent intent = new Intent(activity, ChangePassword.class);
                            intent.putExtra(ConstantUtil.INTENT.FROMADDTICKET, true);
                            intent.putExtra("loginresponse", loginResponseEntityOptional);
                            intent.putExtra("dataconsent", dataConsentResponseEntity);
                            intent.putExtra(ConstantUtil.INTENT.CUSTOMER, createCustomer());
                            startActivity(intent);
                            overridePendingTransition(R.anim.stay, R.anim.push_to_bottom);
                        } else {
                            // progressdialog is handed over undismissed here, unlike in the other
                            // branches.
                            new LoginFinalOperation(activity, loginResponseEntityOptional, etEmail.getText().toString(), progressdialog, true);
                        }
                    } else {
                        dismissProgress();
                        Intent intent = new Intent(activity, UserConsentActivity.class);
                        intent.putExtra(ConstantUtil.INTENT.FROMADDTICKET, true);
                        intent.putExtra("loginresponse", loginResponseEntityOptional);
                        intent.putExtra("dataconsent", dataConsentResponseEntity);
                        intent.putExtra(ConstantUtil.INTENT.CUSTOMER, createCustomer());
                        startActivity(intent);
                    }
                } else {
                    dismissProgress();
                    // A non-success status other than ERROR closes the progress dialog without any
                    // message.
                    if (loginResponseEntityOptional.getRequeststatus().getStatus().equalsIgnoreCase("ERROR")) {
                        DialogUtil.getdialog(loginResponseEntityOptional.getRequeststatus().getError().getErrormessage(), activity);
                    }
                }
            } else {
                dismissProgress();
                DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);
            }
        });

    }

    /**
     * Builds alLanguageEntity from the stored language codes, pairing each code with its stored
     * name; the set's iteration order decides the list order.
     */
    private void getPreferenceLanguage() {
        Set<String> languageSet = LanguagePreferences.getLanguageCodeSet(AddTicketActivity.this);
        alLanguageEntity = new ArrayList<Language>();
        for (String languageCode : languageSet) {
            String languageName = LanguagePreferences
                    .getLanguageName(languageCode, AddTicketActivity.this);
            alLanguageEntity.add(new Language(languageCode, languageName));
        }
    }

    /**
     * Runs after a successful booking. It fetches products for the user in the background, then,
     * on the UI thread, prunes downloaded folders and records the login status before finishing.
     */
    public class parseProduct extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            JSONObject responseOBJ = new JSONObject();
            try {
                responseOBJ.put("registeruserid", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // If the call throws, builtMyTripResponse keeps its previous value.
                builtMyTripResponse = ProductParser.productParser(userId, responseOBJ, activity, language, currency, androidId);
            } catch (Exception e1) {
                dismissProgress();
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the progress dialog opened by BookMyProduct, now that products are fetched.
            dismissProgress();
            String loginStatus = "WithRegistration";
            File parentFile = null;

            // Cleanup and the status update happen only for a SUCCESS status. Every other outcome,
            // including null parts, still reaches setResult and finish.
            if (builtMyTripResponse != null) {
                if (builtMyTripResponse.getRequestStatus() != null) {
                    if (builtMyTripResponse.getRequestStatus().getStatus() != null) {
                        if (builtMyTripResponse
                                .getRequestStatus().getStatus().equals("SUCCESS")) {
                            // on success remove downloaded folders of products that are no longer known
                            ArrayList<PurchasedEntity> alPurchased = new ArrayList<PurchasedEntity>();
                            // Selects this user's purchases with the flag "no". parentFile is the
                            // language folder under hoho; for example, a language of EN maps to
                            // hoho/en.
                            alPurchased = purchasedDB.selectDataByUser(userId, "no");


                            parentFile = UDF.getChildrenFolder("hoho/" + language.toLowerCase(), activity);

                            //if purchased products exists
                            if (alPurchased.size() > 0) {
                                // count tallies purchases whose product id is still in the tour
                                // attraction table, and any such match switches loginStatus to
                                // WithLogin.
                                int count = 0;
                                for (int i = 0; i < alPurchased.size(); i++) {

                                    TourAttraction tourAttraction = new TourAttraction();
                                    PurchasedEntity purchasedEntity = new PurchasedEntity();
                                    purchasedEntity = alPurchased.get(i);
                                    if (purchasedEntity != null) {
                                        tourAttraction = tourAttractionsDatabase
                                                .selectDataById(purchasedEntity.getProductid());
                                        if (tourAttraction != null) {
                                            loginStatus = "WithLogin";
                                            count++;
                                        } else {
                                            // A purchase with no matching attraction loses its
                                            // downloaded folder. The directory named by its
                                            // product id, compared ignoring case, is emptied of
                                            // its direct children and then deleted, since
                                            // File.delete removes only empty directories.
                                            if (parentFile.isDirectory() == true) {
                                                File[] files = parentFile.listFiles();
                                                for (int k = 0; k < files.length; k++) {
                                                    if (files[k].isDirectory() == true) {
                                                        if (files[k].getName().equalsIgnoreCase(purchasedEntity.getProductid())) {
                                                            String[] children = files[k].list();
                                                            for (int l = 0; l < children.length; l++) {
                                                                File data = new File(files[k], children[l]);
                                                                data.delete();
                                                            }
                                                            files[k].delete();
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                                // When none of the purchases matched, every product folder under
                                // the language folder is removed.
                                if (count <= 0) {
                                    if (parentFile.isDirectory()) {
                                        File[] files = parentFile.listFiles();
                                        for (int i = 0; i < files.length; i++) {
                                            if (files[i].isDirectory()) {
                                                String[] children = files[i].list();
                                                for (int j = 0; j < children.length; j++) {
                                                    File data = new File(files[i], children[j]);
                                                    data.delete();
                                                }
                                                files[i].delete();
                                            }
                                        }

                                    }
                                }
                            } else {

                                // With no purchases at all, the LAUNCH preference is cleared and
                                // all product folders are removed.
                                ApplicationPreferences.setValue(ConstantUtil.Prefrences.LAUNCH, null, activity);

                                if (parentFile.isDirectory()) {
                                    File[] files = parentFile.listFiles();
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].isDirectory()) {
                                            String[] children = files[i].list();
                                            for (int j = 0; j < children.length; j++) {
                                                File data = new File(files[i], children[j]);
                                                data.delete();
                                            }
                                            files[i].delete();
                                        }

                                    }

                                }
                            }


                            // The status stays WithRegistration unless at least one purchase
                            // matched an attraction.
                            UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);

                        }
                    }
                }
            }
            // The caller gets RESULT_OK whether or not the refresh succeeded.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Posts the ticket reference, tour date and user id. The field values are copied in
     * onPreExecute because views must be read on the UI thread.
     */
    public class BookMyProduct extends AsyncTask<Void, Void, Void> {

        String ticketRefNo = "", tourDate = "";
        RegisterResponse response;

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
            ticketRefNo = etTicketReferenceNo.getText().toString();
            tourDate = tvTourDate.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ticketref", ticketRefNo);
                jsonObject.put("traveldate", tourDate);
                jsonObject.put("registeruserid", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // If either exception is thrown, response stays null, so onPostExecute takes the
                // failure branch with no message.
                response = AddYourBookingParser.addMyProductParser(activity, URLs.addPurchasedProduct,
                        jsonObject.toString(), language, currency, androidId);
            } catch (JSONException e) {
                dismissProgress();
                e.printStackTrace();
            } catch (IOException e) {
                dismissProgress();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On SUCCESS the progress dialog stays up beneath the alert, and tapping OK starts
            // parseProduct, which dismisses it. Any other outcome dismisses it here, showing the
            // server's message only for ERROR.
            if (response != null && response.getRequestStatus().getStatus().equalsIgnoreCase("SUCCESS")) {
                SweetAlertDialog sweetAlert = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
                sweetAlert.setContentText(response.getRequestStatus().getMessage());
                sweetAlert.setCancelText(getResources().getString(R.string.ok));
                sweetAlert.showCancelButton(true);
                sweetAlert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        new parseProduct().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                sweetAlert.show();
            } else {
                dismissProgress();
                if (response != null && response.getRequestStatus().getStatus().equalsIgnoreCase("ERROR")) {
                    DialogUtil.getErrorDialog(activity, response.getRequestStatus().getErrorMessage()).show();
                }
            }
        }
    }



    /**
     * Shows a please-wait dialog while the help page loads. Each instance owns its own
     * ProgressDialog built from the activity.
     */
    public class WebClientClass extends WebViewClient {

        final ProgressDialog progressDialog = new ProgressDialog(activity);

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!activity.isFinishing()) {
                progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
                if (progressDialog != null
                        && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Stops the picker from moving before the minimum date by resetting it to minYear, minMonth
     * and minDate whenever the user scrolls to an earlier day.
     */
    public class LimitedDatePicker extends DatePickerDialog {
        public LimitedDatePicker(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            super(context, listener, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(@NonNull DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (year < minYear) {
                view.init(minYear, minMonth, minDate, this);
            } else if (!(monthOfYear >= minMonth || year != minYear)) {
                view.init(minYear, minMonth, minDate, this);
            } else if (year == minYear && monthOfYear == minMonth && dayOfMonth < minDate) {
                view.init(minYear, minMonth, minDate, this);
            } else {
                // Accepted values are applied again with this dialog as the listener, so later
                // changes keep arriving here.
                view.init(year, monthOfYear, dayOfMonth, this);
            }
        }
    }
}

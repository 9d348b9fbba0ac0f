/*
 * Runs the sign-up screen. It collects a name, an email, a password typed twice and a travel date
 * that validation does not require, then checks these fields locally. It then asks the server,
 * through CheckRegistrationParser, whether registration may go on, and if so hands a Customer and
 * the fetched data-consent entity to UserConsentActivity. onCreate binds the views before any
 * listener setup, and starts the consent fetch whose callback fills the fields later read by
 * sign-up and the password-policy tooltip. The progress dialog is shared through the
 * isDialogVisible flag, and the back-navigation target depends on the intent extras read at
 * creation.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.model.Customer;
import com.taltelin.hohoapp.model.dataconsent.DataConsentResponseEntity;
import com.taltelin.hohoapp.parser.CheckRegistrationParser;
import com.taltelin.hohoapp.parser.DataConsentParser;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.webview.TourDetails;
import com.taltelin.hohoapp.webview.WebviewAccountActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Boolean extra: when true, tapping the already-signed-in link only finishes this screen,
     * otherwise LoginActivity is started first and this screen then finishes.
     */
    public static final String EXTRA_FROM_LOGIN = "extra.from.login";
    /**
     * Set to this in onCreate before anything else runs, and used as the Context by every listener
     * and helper below.
     */
    private Activity activity;
    private EditText etEmail, etPassword, etName, etConfirmPassword, etTravelDate;
    private Button btnSignUp;
    private TextView tvAlreadySignIn, tvTermsNCondition;
    private Intent intent;
    /**
     * registerUser and url together decide onBackPressed: only when this is true and url is
     * non-null does back open TourDetails.
     */
    private boolean registerUser = false;
    /**
     * Guards showProgress against stacking a second dialog and dismissProgress against dismissing
     * one that was never shown.
     */
    private boolean isDialogVisible = false;
    String url;
    CheckBox cbShowPassword, cbConformPassword;
    /**
     * Overwritten with today's date each time the picker opens and used only to seed the dialog's
     * initial selection.
     */
    private int iyear, imonth, iday;
    private SearchDialog progressdialog;
    private ImageView ivPasswordPolicy;
    /**
     * Stays null until the consent response carries non-null policy text, so the tooltip falls
     * back to the string resource until then.
     */
    String getPasswordpolicytext;
    /**
     * Filled by the getDataConset callback, possibly with null, and forwarded as an extra to
     * UserConsentActivity exactly as held at that moment.
     */
    DataConsentResponseEntity dataConsentResponseEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        setupStatusbar();
        // Must run first among the setup calls, because setShowPassword, mappingData and
        // SetUpTermsNCondition all dereference the view fields it assigns.
        mapingWidget();
        // The result arrives through a callback, so the consent entity and policy text stay null
        // until it fires.
        getDataConset();
        setShowPassword();
        mappingData();
        getIntentData();
        SetUpTermsNCondition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen tracking is skipped entirely when offline, and it is attempted again on each
        // resume.
        if (UDF.isOnline(activity)){
            Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.REGISTER,"","");
        }
    }

    private void getDataConset() {
        JSONObject jsonObject = UDF.generateCommonJsonRequest(activity);
        DataConsentParser.getDataConsent(jsonObject, dataConsentResponseEntity -> {
            // Assigned before the null checks, so a null response still replaces any entity held
            // before.
            this.dataConsentResponseEntity = dataConsentResponseEntity;
            // Each level of the chain is checked, and if any is missing getPasswordpolicytext
            // keeps its previous value.
            if (dataConsentResponseEntity != null && dataConsentResponseEntity.getRequeststatus() != null && dataConsentResponseEntity.getRequeststatus().getResponse() != null && dataConsentResponseEntity.getRequeststatus().getResponse().getPasswordpolicytext() != null) {
                getPasswordpolicytext = dataConsentResponseEntity.getRequeststatus().getResponse().getPasswordpolicytext();
            }

        });
    }

    private void setupStatusbar() {
        Window window = activity.getWindow();
        // Clearing translucency and enabling system-bar background drawing lets the window paint
        // the status-bar colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, and older devices keep the default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.login_background));
        }
    }

    private void setShowPassword() {
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box hides the password and an unchecked box shows it as plain text, so
                // the checkbox state means "hidden" despite its name.
                if (!b) {
                    // show password
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // hide password
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end after the input type change, so typing continues
                // after the existing text.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The toggle appears only while the field has text, and clearing the field hides
                // it without resetting its checked state.
                if (!TextUtils.isEmpty(editable)) {
                    cbShowPassword.setVisibility(View.VISIBLE);
                } else {
                    cbShowPassword.setVisibility(View.GONE);
                }

            }
        });

        // Same hide-when-checked rule as the password toggle, applied to the confirmation field.
        cbConformPassword.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                // show password
                etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                // hide password
                etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            etConfirmPassword.setSelection(etConfirmPassword.getText().length());
        });
        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    cbConformPassword.setVisibility(View.VISIBLE);
                } else {
                    cbConformPassword.setVisibility(View.GONE);
                }

            }
        });
    }

    private void getIntentData() {
        // Without the extra, registerUser keeps its default false.
        if (getIntent().hasExtra(ConstantUtil.INTENT.REGISTERUSER)) {
            registerUser = getIntent().getBooleanExtra(ConstantUtil.INTENT.REGISTERUSER, false);
        }

        // Without the extra, url stays null, which disables the TourDetails route in
        // onBackPressed.
        if (getIntent().hasExtra(ConstantUtil.INTENT.URL)) {
            url = getIntent().getStringExtra(ConstantUtil.INTENT.URL);
        }

    }

    private void mappingData() {
        btnSignUp.setOnClickListener(this);
        etTravelDate.setOnClickListener(this);
        tvAlreadySignIn.setOnClickListener(this);
        ivPasswordPolicy.setOnClickListener(this);
        // A first tap on an unfocused EditText usually gives it focus rather than a click, so
        // gaining focus also opens the date picker.
        etTravelDate.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                VisibilityMethod();
            }
        });

    }

    private void mapingWidget() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etName = (EditText) findViewById(R.id.etName);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        etTravelDate = (EditText) findViewById(R.id.etTravelDate);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        tvAlreadySignIn = (TextView) findViewById(R.id.tvAlreadySignIn);
        tvTermsNCondition = (TextView) findViewById(R.id.tvTermsNCondition);
        cbShowPassword = (CheckBox) findViewById(R.id.cbShowPassword);
        cbConformPassword = (CheckBox) findViewById(R.id.cbConformPassword);
        ivPasswordPolicy = (ImageView) findViewById(R.id.ivPasswordPolicy);
    }

    private void SetUpTermsNCondition() {
        // The span covers the whole terms string, from 0 to its length, and EXCLUSIVE_EXCLUSIVE
        // stops text appended next to it from joining the link.
        Spannable mySpannable = new SpannableString(activity.getResources().getString(R.string.terms_conditions));
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (UDF.isOnline(activity)) {
                    Intent termsNCondition = new Intent(activity, WebviewAccountActivity.class);
                    // The "intentData" value picks the page WebviewAccountActivity shows,
                    // "TermsCondition" here and "PrivacyPolicy" in the second span.
                    termsNCondition.putExtra("intentData", "TermsCondition");
                    startActivity(termsNCondition);
                    overridePendingTransition(R.anim.pull_from_bottom, R.anim.stay);
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }

            }
        };
        mySpannable.setSpan(myClickableSpan, 0, mySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsNCondition.append(mySpannable);
        // Plain connector text with two spaces on each side, appended between the two links and
        // not clickable itself.
        tvTermsNCondition.append(String.format("  %s  ", activity.getResources().getString(R.string.cap_and)));

        // Reuses the same variables for the privacy link, after the first span was already
        // appended to the view.
        mySpannable = new SpannableString(activity.getResources().getString(R.string.privacy_policy));
        myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (UDF.isOnline(activity)) {
                    Intent privacyPolicy = new Intent(activity, WebviewAccountActivity.class);
                    privacyPolicy.putExtra("intentData", "PrivacyPolicy");
                    startActivity(privacyPolicy);
                    overridePendingTransition(R.anim.pull_from_bottom, R.anim.stay);

                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
            }
        };

        mySpannable.setSpan(myClickableSpan, 0, mySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsNCondition.append(mySpannable);
        // Without LinkMovementMethod, taps on the text view would not reach the ClickableSpan
        // onClick handlers.
        tvTermsNCondition.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the colour of both link spans.
        tvTermsNCondition.setLinkTextColor(activity.getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignUp:
                // The local checks run first, and only then are connectivity, the progress dialog
                // and the request handled.
                if (isValidated()) {
                    if (UDF.isOnline(activity)) {
                        Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.REGISTERACTION);
                        showProgress();
                        JSONObject jsonObject = generateCheckUserRequest();
                        // The callback dismisses the progress dialog before inspecting the
                        // response, so every outcome, including null, clears it.
                        CheckRegistrationParser.checkRegistration(jsonObject, CheckRegistrationResponseEntity -> {
                            dismissProgress();
                            if (CheckRegistrationResponseEntity != null) {
                                if (CheckRegistrationResponseEntity.getRequeststatus() != null) {
                                    // The status is compared case-insensitively, and any status
                                    // other than SUCCESS or ERROR produces no message at all.
                                    if (CheckRegistrationResponseEntity.getRequeststatus().getStatus().equalsIgnoreCase("SUCCESS")) {
                                        com.taltelin.hohoapp.model.checkregistration.Response Response = CheckRegistrationResponseEntity.getRequeststatus().getResponse();
                                        // Flag "Y" moves to the consent screen, "N" shows the
                                        // server's message, and any other value does nothing.
                                        if (Response.getFlagprocess().equalsIgnoreCase("Y")) {
                                            Intent intent = new Intent(activity, UserConsentActivity.class);
                                            // The Customer is rebuilt from the current field
                                            // contents, which the request was also built from.
                                            intent.putExtra(ConstantUtil.INTENT.CUSTOMER, createCustomer());
                                            intent.putExtra("dataconsent", dataConsentResponseEntity);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.pull_from_bottom, R.anim.stay);
                                            // Both password fields are cleared after launch, so on
                                            // returning the user must retype them before
                                            // isValidated passes again.
                                            etPassword.setText("");
                                            etConfirmPassword.setText("");

                                        } else if (Response.getFlagprocess().equalsIgnoreCase("N")) {
                                            DialogUtil.getdialog(Response.getMessage(), activity);
                                        }

                                    } else if (CheckRegistrationResponseEntity.getRequeststatus().getStatus().equalsIgnoreCase("ERROR")) {
                                        DialogUtil.getdialog(CheckRegistrationResponseEntity.getRequeststatus().getError().getErrormessage(), activity);
                                    }
                                }
                            } else {
                                // A null response is reported with the same no-internet message as
                                // the offline branch.
                                DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);

                            }
                        });
                    } else {
                        DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);
                    }
                }
                break;
            case R.id.etTravelDate:
                VisibilityMethod();
                break;
            case R.id.ivPasswordPolicy:
                if (!TextUtils.isEmpty(getPasswordpolicytext)) {
                    // The colour goes int to hex string and back: for example 0xFF336699 becomes
                    // "#ff336699", which parseColor turns back into 0xFF336699.
                    UDF.showTooltip(activity, ivPasswordPolicy, getPasswordpolicytext, R.layout.tooltip_reg_layout,Color.parseColor("#"+Integer.toHexString(ContextCompat.getColor(activity, R.color.login_background))));

                } else {
                    UDF.showTooltip(activity, ivPasswordPolicy, getString(R.string.password_policy), R.layout.tooltip_reg_layout,Color.parseColor("#"+Integer.toHexString(ContextCompat.getColor(activity, R.color.login_background))));
                }
                break;
            case R.id.tvAlreadySignIn:
                // The screen finishes in both cases, and LoginActivity is started only when not
                // launched from login.
                if (!getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false)) {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                activity.finish();
                break;

        }
    }

    /**
     * Starts from the common request object, then adds five registration fields taken from
     * createCustomer. On a JSONException the stack trace is printed and whatever object exists at
     * that point is returned.
     */
    public JSONObject generateCheckUserRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = UDF.generateCommonJsonRequest(activity);
            Customer customer = createCustomer();
            jsonObject.put("name", customer.getName());
            jsonObject.put("emailaddress", customer.getEmailAddress());
            jsonObject.put("password", customer.getPassword());
            jsonObject.put("ticketref", customer.getTicketRefno());
            // Holds the picker's dd-MM-yyyy text, or an empty string when no date was chosen.
            jsonObject.put("traveldate", customer.getTourDate());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Clears earlier errors on the email and password fields, then stops at the first failing
     * check, so only one error shows at a time.
     */
    public boolean isValidated() {
        etEmail.setError(null);
        etPassword.setError(null);
        etConfirmPassword.setError(null);
        // Checks run in this order: name present, email present, email format, password present,
        // confirmation present, match. With name "A", an email UDF.EmailValidation accepts,
        // password "x1" and confirmation "x2", only the confirmation gets the password_matched
        // error.
        if (etName.getText().toString().length() == 0) {
            etName.setError(activity.getResources().getString(R.string.name_mandatory));
            return false;
        } else if (etEmail.getText().toString().length() == 0) {
            etEmail.setError(activity.getResources().getString(R.string.email_mandatory));
            return false;
        } else if (!UDF.EmailValidation(etEmail.getText().toString())) {
            etEmail.setError(activity.getResources().getString(R.string.email_invalid));
            return false;
        } else if (etPassword.getText().toString().length() == 0) {
            etPassword.setError(activity.getResources().getString(R.string.password_mandatory));
            return false;
        } else if (etConfirmPassword.getText().toString().length() == 0) {
            etConfirmPassword.setError(activity.getResources().getString(R.string.confirm_password_mandatory));
            return false;
        } else if (!etConfirmPassword.getText().toString().equals(etPassword.getText().toString())) {
            etConfirmPassword.setError(activity.getResources().getString(R.string.password_matched));
            return false;
        }
        return true;
    }

    private void VisibilityMethod() {
        // A fresh Calendar each time, so the picker always opens on the current day.
        final Calendar c = Calendar.getInstance();
        iyear = c.get(Calendar.YEAR);
        imonth = c.get(Calendar.MONTH);
        iday = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, datePickerListener, iyear, imonth, iday);
        Date date = c.getTime();
        // Days before the current instant are disabled in the picker, and onDateSet checks past
        // dates again.
        datePickerDialog.getDatePicker().setMinDate(date.getTime());
        datePickerDialog.show();

    }

    /**
     * Formats the chosen date as zero-padded dd-MM-yyyy text in etTravelDate, accepting today or a
     * later day and rejecting earlier ones with a toast.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when a date is picked, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            String day = selectedDay + "";
            // The picker's month is zero-based, so it is shifted for display: picker month 2
            // becomes 3 and is later padded to "03".
            selectedMonth = selectedMonth + 1;
            String month = selectedMonth + "";
            String year = selectedYear + "";
            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("dd-MM-yyyy");
            Date date = null;
            try {
                // Parsing gives midnight at the start of the chosen day in the default zone: day 5
                // with picker month 2 parses "5-3-" plus the year.
                date = formatter.parse(selectedDay + "-" + selectedMonth + "-" + selectedYear);
                Calendar userSelectedTourDate = Calendar.getInstance();
                Calendar currentDate = Calendar.getInstance();
                userSelectedTourDate.setTime(date);
                // Single digits are padded so the text always has two-digit day and month, for
                // example 5 becomes "05".
                if (selectedDay < 10) {
                    day = "0" + selectedDay;
                }
                if (selectedMonth < 10) {
                    month = "0" + selectedMonth;
                }
                // Calendar months are zero-based, so compare against the picker's original month
                if (selectedDay == currentDate.get(Calendar.DAY_OF_MONTH) && selectedMonth - 1 == currentDate.get(Calendar.MONTH) && selectedYear == currentDate.get(Calendar.YEAR)) {
                    etTravelDate.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
                } else if (System.currentTimeMillis() >= userSelectedTourDate.getTimeInMillis()) {
                    Toast.makeText(activity, "Invalid Tour Date", Toast.LENGTH_LONG).show();
                } else {
                    etTravelDate.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
                }
            } catch (ParseException e) {
                // If parsing fails, the padded text is still written to the field, without the
                // past-date check.
                etTravelDate.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // With both extras present, back opens TourDetails with the url as the BUYNOW extra and a
        // REGISTERUSER marker as FROM, otherwise it just finishes.
        if (registerUser && url != null) {
            this.intent = new Intent(activity, TourDetails.class);
            this.intent.putExtra(ConstantUtil.INTENT.BUYNOW, url);
            this.intent.putExtra(ConstantUtil.INTENT.FROM, ConstantUtil.CONSTANT.REGISTERUSER);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private Customer createCustomer() {
        // Built fresh from the fields each call, so the request and the consent-screen extra carry
        // the same values when read together.
        Customer customer = new Customer();
        customer.setName(etName.getText().toString());
        customer.setPassword(etPassword.getText().toString());
        customer.setEmailAddress(etEmail.getText().toString());
        // The ticket reference is always sent empty from this screen.
        customer.setTicketRefno("");
        customer.setTourDate(etTravelDate.getText().toString());
        return customer;
    }

    // To show progressbar
    public void showProgress() {
        // Skips the dialog when the activity is finishing or one is already up, so repeated
        // sign-up taps cannot stack dialogs.
        if (!activity.isFinishing() && !isDialogVisible) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            // loading_icon comes from the loading layout set just above, and it exists only after
            // setContentView and show.
            View loadingView = progressdialog.findViewById(R.id.loading_icon);
            Animation loadingIconAnimation = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
            loadingView.startAnimation(loadingIconAnimation);
            // Set only after the dialog is shown, and reset only by dismissProgress.
            isDialogVisible = true;
        }
    }

    public void dismissProgress() {
        // Does nothing while the activity is finishing, in which case the flag stays true.
        if (!activity.isFinishing() && isDialogVisible && progressdialog != null
                && progressdialog.isShowing()) {
            progressdialog.dismiss();
            isDialogVisible = false;
        }
    }
}

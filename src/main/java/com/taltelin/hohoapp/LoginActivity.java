/*
 * Runs the sign-in screen, where a user can log in with email and password, enter as a guest, or
 * open the sign-up, forgot-password, terms and privacy pages. onCreate binds the widgets first,
 * because every later setup step uses those fields. It then requests the data-consent text, saves
 * any pending wish-list item from the intent, and attaches the listeners. Sign-in checks the
 * fields and connectivity, then sends the credentials through LoginParser. Its callback opens the
 * consent screen, the change-password screen or LoginFinalOperation, or shows an error.
 * showProgress and dismissProgress share the progressdialog and isDialogVisible pair, and the
 * callback branches depend on it.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.logincommon.LoginFinalOperation;
import com.taltelin.hohoapp.model.AddToWishListEntity;
import com.taltelin.hohoapp.model.Customer;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.dataconsent.DataConsentResponseEntity;
import com.taltelin.hohoapp.parser.DataConsentParser;
import com.taltelin.hohoapp.parser.LoginParser;
import com.taltelin.hohoapp.preferences.AddToWishListPrefrences;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.webview.WebviewAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four views registered in mappingData, and onClick tells
 * them apart by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etEmail;
    private EditText etPassword;
    private LinearLayout layForgotPass;
    private LinearLayout layGuest;
    private LinearLayout laySignUp;
    private Button btnSignIn;
    /**
     * Set only on the guest path, where it is also copied to the ADMIN preference as "true" or
     * "false".
     */
    boolean admin = false;
    private Activity activity;
    private SearchDialog progressdialog;
    /**
     * Filled in by the data-consent callback and passed on to the consent and change-password
     * screens; it is null until that callback has run.
     */
    DataConsentResponseEntity dataConsentResponseEntity;
    /**
     * Holds the TourAttraction from the intent when one is present, otherwise an empty one from
     * getIntentData, and is forwarded to every screen the login result opens.
     */
    private TourAttraction tourAttraction;
    CheckBox cbShowPassword;
    TextView tvTermsNCondition;
    // Whether the progress dialog is currently showing
    private boolean isDialogVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        setupStatusbar();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Widgets must be bound before setupShowPassword, mappingData and SetUpTermsNCondition,
        // since those steps use the fields directly; setContentView must come before the binding
        // so findViewById can find the views.
        mapingWidget();
        getDataConset();
        getIntentData();
        setupShowPassword();
        mappingData();
        SetUpTermsNCondition();
    }

    /**
     * to get data consent message
     */
    private void getDataConset() {
        // Sends the common request body from UDF and stores whatever entity the callback returns
        // in the field, replacing the previous value.
        DataConsentParser.getDataConsent(UDF.generateCommonJsonRequest(activity), dataConsentResponseEntity ->
                this.dataConsentResponseEntity = dataConsentResponseEntity);
    }

    /**
     * get intent data
     */
    public void getIntentData() {
        // Get any tour attraction to add to wish list
        tourAttraction = new TourAttraction();
        // Extras are applied in order, so the explicit id and type extras override the values
        // taken from tourAttraction. For example, a tourAttraction with type "A" plus an
        // EXTRA_ADD_TO_WISH_LIST_TYPE of "B" saves type "B". The entity is written to preferences
        // even when no extras exist.
        AddToWishListEntity addToWishListEntity = new AddToWishListEntity();
        if (getIntent().hasExtra("tourAttraction")) {
            tourAttraction = (TourAttraction) getIntent().getSerializableExtra("tourAttraction");
            addToWishListEntity.setId(tourAttraction.getId());
            addToWishListEntity.setType(tourAttraction.getType());
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_ID)) {
            addToWishListEntity.setId(getIntent().getStringExtra(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_ID));
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_TYPE)) {
            addToWishListEntity.setType(getIntent().getStringExtra(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_TYPE));
        }
        AddToWishListPrefrences.setAddToWishString(ConstantUtil.Prefrences.PREADDTOWISHLIST, addToWishListEntity, activity);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Screen tracking runs on every resume, not only on first creation, so returning from
        // another screen counts again.
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.LOGIN, "", "");
    }

    /*
     * Change Status bar color (21+)
     */
    private void setupStatusbar() {
        Window window = activity.getWindow();
        // Window.setStatusBarColor exists from API 21. Translucency is cleared and bar-background
        // drawing is turned on so the color can take effect; on older versions the status bar is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.login_background));
        }
    }

    /*
     * Show/ hide password
     */
    private void setupShowPassword() {
        // The checkbox switches the password field between plain text and the password variation,
        // based on its checked state.
        cbShowPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // After the input type changes, the cursor is placed after the last character so
            // typing goes on at the end.
            etPassword.setSelection(etPassword.getText().length());
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty counts both null and zero length as empty, so the
                // show-password checkbox is visible only while the field holds text.
                if (!TextUtils.isEmpty(s)) {
                    cbShowPassword.setVisibility(View.VISIBLE);
                } else {
                    cbShowPassword.setVisibility(View.GONE);
                }
            }
        });
        etPassword.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's search or done action, or a hardware Enter key-down, runs the same
            // path as tapping sign in, validation included. The event is null-checked because IME
            // actions can arrive without a KeyEvent. Returning false leaves other keys to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                btnSignIn.performClick();
                return true;
            }
            return false;
        });
    }

    private void mappingData() {
        // All four views go to this activity's onClick.
        layForgotPass.setOnClickListener(this);
        layGuest.setOnClickListener(this);
        laySignUp.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
    }

    private void mapingWidget() {
        // initialize your widget
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        layForgotPass = findViewById(R.id.layForgotPass);
        layGuest = findViewById(R.id.layGuest);
        laySignUp = findViewById(R.id.laySignUp);
        btnSignIn = findViewById(R.id.btnSignIn);
        cbShowPassword = findViewById(R.id.cbShowPassword);
        tvTermsNCondition = findViewById(R.id.tvTermsNCondition);
        // set focus for layGuest
        layGuest.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the ids registered in mappingData, and other ids fall through
        // without action.
        switch (v.getId()) {

            case R.id.laySignUp:
                Intent intent = new Intent(activity, RegisterActivity.class);
                // The flag tells RegisterActivity it was opened from login. This activity is not
                // finished, so back returns here.
                intent.putExtra("extra.from.login", true);
                startActivity(intent);
                break;

            case R.id.layGuest:
                Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.LOGINASGUESTACTION);
                // Reads the stored debug email list, with the given default used when the
                // preference is unset.
                String strEmails = ApplicationPreferences.getValue(ConstantUtil.Prefrences.DEBUGDATA, "tester@debug.example", activity);
                // The admin flag and preference are touched only when the email field is not
                // empty; otherwise ADMIN keeps its earlier stored value. The typed email is
                // trimmed before matching.
                if (!etEmail.getText().toString().equals("")) {
                    String typedEmail = etEmail.getText().toString().trim();
                    // Admin needs both a valid address format and a whole-entry match in the
                    // stored list, so an address that only appears inside a longer entry does not
                    // qualify.
                    if (UDF.EmailValidation(typedEmail) && containsEmailEntry(strEmails, typedEmail)) {
                        admin = true;
                        ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "true", activity);

                    } else {
                        admin = false;
                        ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN, "false", activity);
                    }
                }
                // Guest mode drops any pending wish-list item saved by getIntentData. This
                // activity is finished so back does not return to login.
                UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, "WithoutLogin", activity);
                AddToWishListPrefrences.clearPrefrences(activity);
                Intent mapIntent = new Intent(activity, MainActivity.class);
                mapIntent.putExtra("exploreMapEntry", "exploreMapEntry");
                startActivity(mapIntent);
                activity.finish();
                break;
            case R.id.layForgotPass:
                Intent forgotIntent = new Intent(activity, ForgotPasswordActivity.class);
                startActivity(forgotIntent);
                break;
            case R.id.btnSignIn:
                // Validation runs before the connectivity check, and the analytics event is sent
                // only when the request is actually made.
                if (isValidated()) {
                    if (UDF.isOnline(activity)) {
                        Analytics.eventTracking(this, GoogleAnalyticsTags.Action.LOGINACTION);
                        callLoginAPI();

                    } else {
                        DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);
                    }
                }
                break;
        }
    }

    private void callLoginAPI() {

        // Takes a snapshot of the current field text, untrimmed, for the request body.
        Customer customer = createCustomer();
        JSONObject object = UDF.generateCommonJsonRequest(activity);
        try {
            // If put throws, the exception is only printed and the request is still sent.
            object.put("emailaddress", customer.getEmailAddress());
            object.put("password", customer.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog opens before the request. Each callback branch dismisses it, except
        // the LoginFinalOperation branch, which receives progressdialog itself and leaves
        // isDialogVisible true here.
        showProgress();
        LoginParser.loginDetails(object, entity -> {
            if (entity != null) {
                // Success needs status "SUCCESS" and flagregister "Y", both compared without
                // regard to case.
                if (entity.getRequeststatus().getStatus().equalsIgnoreCase("SUCCESS") && entity.getRequeststatus().getFlagregister().equalsIgnoreCase("Y")) {

                    // Consent is checked before the password-change flag, so a response that needs
                    // both goes to the consent screen first.
                    if (!entity.getRequeststatus().getIsconsentgiven()) {
                        dismissProgress();
                        Intent consentIntent = new Intent(activity, UserConsentActivity.class);
                        consentIntent.putExtra(ConstantUtil.INTENT.FROMLOGIN, true);
                        consentIntent.putExtra("loginresponse", entity);
                        // createCustomer reads the fields again at callback time, before the
                        // password field is cleared below, so the credentials sent on are the ones
                        // still on screen.
                        consentIntent.putExtra(ConstantUtil.INTENT.CUSTOMER, createCustomer());
                        consentIntent.putExtra("dataconsent", dataConsentResponseEntity);
                        consentIntent.putExtra("tourAttraction", tourAttraction);
                        startActivity(consentIntent);
                        overridePendingTransition(R.anim.stay, R.anim.push_to_bottom);
                        // Clearing the password means that returning to this screen asks for it
                        // again.
                        etPassword.setText("");
                    } else if (entity.getRequeststatus().getPasswordchangerequired()) {
                        dismissProgress();
                        Intent changePassword = new Intent(activity, ChangePassword.class);
                        changePassword.putExtra(ConstantUtil.INTENT.FROMLOGIN, true);
                        changePassword.putExtra("loginresponse", entity);
                        changePassword.putExtra(ConstantUtil.INTENT.CUSTOMER, createCustomer());
                        changePassword.putExtra("dataconsent", dataConsentResponseEntity);
                        changePassword.putExtra("tourAttraction", tourAttraction);
                        startActivity(changePassword);
                        overridePendingTransition(R.anim.stay, R.anim.push_to_bottom);
                        etPassword.setText("");
                    } else {
                        // This activity is not finished here; LoginFinalOperation gets the email
                        // text, the pending attraction and the open progress dialog.
                        new LoginFinalOperation(activity, entity, etEmail.getText().toString(), tourAttraction, progressdialog);
                    }
                } else {
                    // Reached on any response that is not a full success: the password is cleared
                    // and the dialog is closed before any message is shown.
                    etPassword.setText("");
                    dismissProgress();
                    etPassword.setText("");
                    if (entity.getRequeststatus().getStatus().equalsIgnoreCase("SUCCESS") && entity.getRequeststatus().getFlagregister().equalsIgnoreCase("Y")) {
                        if (!activity.isFinishing())
                            DialogUtil.getdialog(entity.getRequeststatus().getResponse().getMessage(), activity);
                    } else if (entity.getRequeststatus().getStatus().equalsIgnoreCase("SUCCESS") && entity.getRequeststatus().getFlagregister().equalsIgnoreCase("N")) {
                        // Status SUCCESS with flagregister "N" shows an error-style alert. Its
                        // confirm button stores WithLogin, opens MainActivity and finishes this
                        // screen. The alert is skipped while the activity is finishing.
                        if (!activity.isFinishing()) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.app_name))
                                    .setContentText(entity.getRequeststatus().getResponse().getMessage())
                                    .setConfirmText(getResources().getString(R.string.ok))
                                    .setConfirmClickListener(sweetAlertDialog -> {
                                        sweetAlertDialog.dismiss();
                                        UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, "WithLogin", activity);
                                        startActivity(new Intent(activity, MainActivity.class));
                                        activity.finish();
                                    })
                                    .show();
                        }
                    } else if (entity.getRequeststatus().getStatus().equalsIgnoreCase("ERROR")) {
                        // An ERROR status shows the server's error message; any other status
                        // closes the dialog without showing a message.
                        DialogUtil.getdialog(entity.getRequeststatus().getError().getErrormessage(), activity);
                    }
                }
            } else {
                // A null entity is treated as a connectivity failure and gets the no-internet
                // message.
                dismissProgress();
                etPassword.setText("");
                DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);
            }
        });
    }

    private static boolean containsEmailEntry(String list, String email) {
        int from = 0;
        int index;
        while ((index = list.indexOf(email, from)) >= 0) {
            int end = index + email.length();
            boolean startsEntry = index == 0 || !isEmailChar(list.charAt(index - 1));
            boolean endsEntry = end == list.length() || !isEmailChar(list.charAt(end));
            if (startsEntry && endsEntry) {
                return true;
            }
            // Moving on by one position, not by the match length, also checks matches that overlap
            // the rejected one.
            from = index + 1;
        }
        return false;
    }

    /**
     * Letters, digits (Unicode-aware through Character) and . _ % + - @ count as part of an
     * address. Any other character, such as a comma, space or semicolon, separates entries.
     */
    private static boolean isEmailChar(char c) {
        return Character.isLetterOrDigit(c) || "._%+-@".indexOf(c) >= 0;
    }

    /**
     * Old errors are cleared first, then the checks run in order, and only the first failure is
     * marked and returned. The email is checked untrimmed here.
     */
    public boolean isValidated() {
        etEmail.setError(null);
        etPassword.setError(null);
        if (etEmail.getText().toString().length() == 0) {
            etEmail.setError(activity.getResources().getString(R.string.email_mandatory));
            return false;
        } else if (!UDF.EmailValidation(etEmail.getText().toString())) {
            etEmail.setError(activity.getResources().getString(R.string.email_invalid));
            return false;
        } else if (etPassword.getText().toString().length() == 0) {
            etPassword.setError(activity.getResources().getString(R.string.password_mandatory));
            return false;
        }

        return true;
    }

    /**
     * Builds a new Customer from the current field text each time it is called; it holds no cached
     * state.
     */
    public Customer createCustomer() {
        Customer customer = new Customer();
        customer.setPassword(etPassword.getText().toString());
        customer.setEmailAddress(etEmail.getText().toString());
        return customer;
    }

    @Override
    public void onBackPressed() {
        activity.finish();
        super.onBackPressed();
    }

    /**
     * isDialogVisible stops repeated calls from stacking a second dialog. setCancelable(false)
     * keeps the user from closing it while a request is pending, and nothing is shown while the
     * activity is finishing.
     */
    public void showProgress() {
        if (!activity.isFinishing() && !isDialogVisible) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            progressdialog.findViewById(R.id.loading_icon)
                    .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
            isDialogVisible = true;
        }
    }

    public void dismissProgress() {
        // The flag is reset only when a dialog exists and is actually showing, and nothing is done
        // while the activity is finishing.
        if (!activity.isFinishing() && isDialogVisible) {
            if (progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
                isDialogVisible = false;
            }
        }
    }

    private void SetUpTermsNCondition() {
        // Builds the text as the terms link, then a plain " and " separator, then the privacy
        // link, all added to the same TextView.
        Spannable ssTerms = new SpannableString(activity.getResources().getString(R.string.terms_conditions));
        ClickableSpan ssCSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (UDF.isOnline(activity)) {
                    Intent privacyIntent = new Intent(activity, WebviewAccountActivity.class);
                    privacyIntent.putExtra("intentData", "TermsCondition");
                    startActivity(privacyIntent);
                    overridePendingTransition(R.anim.pull_from_bottom, R.anim.stay);
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
            }
        };
        // The span covers the whole string, and EXCLUSIVE_EXCLUSIVE stops text added later from
        // becoming part of the link.
        ssTerms.setSpan(ssCSpan, 0, ssTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsNCondition.append(ssTerms);

        // The separator is plain text with two spaces on each side and no click handling.
        tvTermsNCondition.append("  " + activity.getResources().getString(R.string.and) + "  ");

        // Privacy policy link
        Spannable ssPrivacy = new SpannableString(activity.getResources().getString(R.string.privacy_policy));
        ClickableSpan ssCPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (UDF.isOnline(activity)) {
                    Intent privacyIntent = new Intent(activity, WebviewAccountActivity.class);
                    privacyIntent.putExtra("intentData", "PrivacyPolicy");
                    startActivity(privacyIntent);
                    overridePendingTransition(R.anim.pull_from_bottom, R.anim.stay);
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
            }
        };
        ssPrivacy.setSpan(ssCPrivacy, 0, ssPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTermsNCondition.append(ssPrivacy);
        // LinkMovementMethod is required for taps on ClickableSpan text to reach the onClick
        // handlers.
        tvTermsNCondition.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the color for both links.
        tvTermsNCondition.setLinkTextColor(activity.getResources().getColor(R.color.white));
    }
}

/*
 * onCreate reads the launch extras and binds the views. A button tap then goes through validation,
 * a connectivity check and requestBody, and runs ChangePasswordTask off the UI thread with the
 * JSON body. onPostExecute picks one of four outcomes: connection error, server error, continue
 * the login, or success dialog. showProgress and dismissProgress share the progressdialog field;
 * in the two login branches the dialog is handed to LoginFinalOperation still open instead of
 * being dismissed here.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltelin.hohoapp.logincommon.LoginFinalOperation;
import com.taltelin.hohoapp.model.Customer;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.login.LoginResponseEntity;
import com.taltelin.hohoapp.parser.ChangePasswordParser;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's password. Opened from a login that requires a new password (fromLogin or
 * fromAddTicket, with the login response), the login continues through LoginFinalOperation once
 * the change succeeds; opened from the drawer, the screen closes after the success message.
 */
public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private Button btnChangePassword;
    private ImageView ivBack;
    /**
     * Created by showProgress for each request; it stays null until the first request starts.
     */
    private SearchDialog progressdialog;
    /**
     * Both read false when the extra is absent, so a plain launch ends in the success-dialog
     * branch.
     */
    private boolean fromLogin, fromAddTicket;
    /**
     * Null when no login response was passed; it then decides both which user id is sent and that
     * neither LoginFinalOperation branch can run.
     */
    private LoginResponseEntity loginResponse;
    /**
     * When present, its email is preferred over the one stored in preferences.
     */
    private Customer customer;
    /**
     * Passed on only in the fromLogin branch of onPostExecute.
     */
    private TourAttraction tourAttraction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        activity = this;
        fromLogin = getIntent().getBooleanExtra(ConstantUtil.INTENT.FROMLOGIN, false);
        fromAddTicket = getIntent().getBooleanExtra(ConstantUtil.INTENT.FROMADDTICKET, false);
        // Read by a literal key rather than a ConstantUtil constant; it is null when the launcher
        // did not add it.
        loginResponse = (LoginResponseEntity) getIntent().getSerializableExtra("loginresponse");
        customer = (Customer) getIntent().getSerializableExtra(ConstantUtil.INTENT.CUSTOMER);
        tourAttraction = (TourAttraction) getIntent().getSerializableExtra("tourAttraction");
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnChangePassword.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison against the bound views; no other view has this activity as its
        // listener.
        if (v == btnChangePassword) {
            if (isValidated()) {
                // When offline, no request is built and no task starts; only the message is shown.
                if (UDF.isOnline(activity)) {
                    // The body is built on the UI thread from the current field text and reaches
                    // doInBackground as params[0].
                    new ChangePasswordTask().execute(requestBody());
                } else {
                    DialogUtil.getdialog(getString(R.string.internet_not_available), activity);
                }
            }
        } else if (v == ivBack) {
            finish();
        }
    }

    private boolean isValidated() {
        // Checks run in a fixed order and stop at the first failure; with old and confirm both
        // empty, only the password_mandatory message appears. Length counts characters, so a
        // single space passes.
        if (etOldPassword.getText().length() == 0 || etNewPassword.getText().length() == 0) {
            DialogUtil.getdialog(getString(R.string.password_mandatory), activity);
            return false;
        } else if (etConfirmPassword.getText().length() == 0) {
            DialogUtil.getdialog(getString(R.string.confirm_password_mandatory), activity);
            return false;
        } else if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            DialogUtil.getdialog(getString(R.string.password_matched), activity);
            return false;
        }
        return true;
    }

    private String requestBody() {
        // Starts from the common request fields; put replaces any same-named key already in that
        // object.
        JSONObject jsonObject = UDF.generateCommonJsonRequest(activity);
        try {
            // With a login response, its registeruserid is sent; otherwise the id CommonParamsUtil
            // returns for this context.
            if (loginResponse != null) {
                jsonObject.put("registeruserid", loginResponse.getRequeststatus().getRegisteruserid());
            } else {
                jsonObject.put("registeruserid", CommonParamsUtil.getUserId(activity));
            }
            jsonObject.put("emailaddress", email());
            jsonObject.put("oldpassword", etOldPassword.getText().toString());
            jsonObject.put("newpassword", etNewPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Used both for the request body and for LoginFinalOperation; it returns null if no customer
     * was passed and no email is stored.
     */
    private String email() {
        if (customer != null) {
            return customer.getEmailAddress();
        }
        return UserPrefernces.getUserValue(ConstantUtil.Prefrences.EMAIL, null, activity);
    }

    /**
     * Inner (non-static) task, so it reads the activity's fields and calls its helpers directly.
     */
    class ChangePasswordTask extends AsyncTask<String, Void, RegisterResponse> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected RegisterResponse doInBackground(String... params) {
            try {
                return ChangePasswordParser.changePasswordParser(activity, URLs.changePassUrl, params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(RegisterResponse response) {
            if (response == null) {
                dismissProgress();
                DialogUtil.getdialog(getString(R.string.internet_not_available), activity);
            } else if (!response.getRequestStatus().getStatus().equalsIgnoreCase("SUCCESS")) {
                dismissProgress();
                DialogUtil.getErrorDialog(activity, response.getRequestStatus().getErrorMessage());
            } else if (fromAddTicket && loginResponse != null) {
                new LoginFinalOperation(activity, loginResponse, email(), progressdialog, true);
            } else if (fromLogin && loginResponse != null) {
                new LoginFinalOperation(activity, loginResponse, email(), tourAttraction, progressdialog);
            } else {
                // Reached from the drawer, or when a flag is set but no login response came in;
                // the screen closes only after the user confirms.
                dismissProgress();
                new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.app_name))
                        .setContentText(response.getRequestStatus().getMessage())
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            finish();
                        })
                        .show();
            }
        }
    }

    private void showProgress() {
        // A new dialog on each call; non-cancelable, so the back key cannot dismiss it while the
        // request runs.
        progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        progressdialog.setContentView(R.layout.loading);
        progressdialog.setCancelable(false);
        progressdialog.show();
        progressdialog.findViewById(R.id.loading_icon).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
    }

    private void dismissProgress() {
        // The null and isShowing checks make this a no-op before showProgress or after an earlier
        // dismiss.
        if (progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
    }
}

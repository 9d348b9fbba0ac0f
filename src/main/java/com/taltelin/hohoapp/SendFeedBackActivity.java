/*
 * Shows a feedback form inside the app's drawer layout and sends it to the server. The user enters
 * name, email and message, and picks a category from a NumberPicker in a SlidingDrawer. The Done
 * button copies the chosen name into the shared category field, which later feeds isValidated and
 * feedbackDetails. Submit validates the form, checks connectivity and runs FeedBackTask. That task
 * shows the loading dialog, posts the JSON built from feedbackDetails in the background, then
 * shows a success dialog that closes the screen or an error dialog that clears the form.
 * showProgress and dismissProgress share isDialogVisible, so each show is matched by one dismiss.
 */
package com.taltelin.hohoapp;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.model.FeedbackEntity;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.parser.FeedBackParser;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

/**
 * The type Send feed back activity.
 */
public class SendFeedBackActivity extends DrawerActivity implements View.OnClickListener {
    /**
     * The Activity.
     */
    SendFeedBackActivity activity;
    /**
     * The Toolbar.
     */
//Toolbar
    TextView tvWebToolbartitle;
    /**
     * The Rl main.
     */
//Find Id's
    RelativeLayout rlMain;
    /**
     * The Et name.
     */
    EditText etName;
    /**
     * The Et email.
     */
    EditText etEmail;
    /**
     * The Tv category.
     */
    TextView tvCategory;
    /**
     * The Et message.
     */
    EditText etMessage;
    /**
     * The Btn submit.
     */
    Button btnSubmit;
    /**
     * The Np category.
     */
    NumberPicker npCategory;
    /**
     * The Btn close drawer.
     */
    Button btnCloseDrawer;
    /**
     * The Btn done drawer.
     */
    Button btnDoneDrawer;
    /**
     * The Slidingdrawer.
     */
    private SlidingDrawer slidingdrawer;
    /**
     * The Progressdialog.
     */
    private SearchDialog progressdialog;
    /**
     * Online check Boolean
     */
    Boolean isOnlineFlag = false;

    /**
     * The menu button.
     */
    ImageView ivMenu;

    /**
     * Category
     */
    String category = "";

    /**
     * Set by showProgress and cleared by dismissProgress, so a second show is ignored until the
     * dialog is dismissed.
     */
    private boolean isDialogVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feed_back);
        activity = this;
        // The toolbar and status bar are set before the widgets are bound.
        setupStatusbar();
        mappingWidget();
        numberPickerSetting();
        mappingData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.FEEDBACK, "", "");
    }

    private void setupStatusbar() {
        // Hides the toolbar supplied by DrawerActivity; this layout shows its own title in
        // tvWebToolbartitle.
        super.hideDefaultToolbar();
        Window window = activity.getWindow();
        // The translucent flag is cleared and the bar-background flag added, because
        // setStatusBarColor has an effect only with both.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop (API 21), hence the version check.
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    private void mappingWidget() {
        // Created up front so showProgress can call isShowing on it without a null check.
        progressdialog = new SearchDialog(activity);
//ToolBar
        tvWebToolbartitle = (TextView) findViewById(R.id.tvWebToolbartitle);
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        etMessage = (EditText) findViewById(R.id.etMessage);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        npCategory = (NumberPicker) findViewById(R.id.npCategory);
        btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        btnDoneDrawer = (Button) findViewById(R.id.btnDoneDrawer);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        tvWebToolbartitle.setText(getResources().getString(R.string.title_activity_feed_back));
        tvCategory.setOnClickListener(this);
        btnCloseDrawer.setOnClickListener(this);
        btnDoneDrawer.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
    }


    /**
     * Number picker setting
     */
    public void numberPickerSetting() {
        // Indices run from 0 to length minus 1; with 5 category names the picker range is 0 to 4.
        npCategory.setMaxValue(activity.getResources().getStringArray(R.array.category_name).length - 1);
        npCategory.setMinValue(0);
        // The picker shows the category names in place of the numbers.
        npCategory.setDisplayedValues(activity.getResources().getStringArray(R.array.category_name));
        npCategory.setFocusable(true);
        // No wrapping, so scrolling stops at the first and last category.
        npCategory.setWrapSelectorWheel(false);
        npCategory.setFocusableInTouchMode(true);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are picked by scrolling, not typed.
        npCategory.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }


    /**
     * Is validated
     *
     * @return the boolean
     */
    public boolean isValidated() {
        // Checks run in this order and stop at the first failure, each showing its own error
        // dialog; lengths are not trimmed, so a name of only spaces passes.
        if (etName.getText().toString().length() == 0) {
            // popup
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.name_mandatory)).show();
            return false;
        } else if (etEmail.getText().toString().length() == 0) {
            // popup
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.email_mandatory)).show();
            return false;
        } else if (!UDF.EmailValidation(etEmail.getText().toString())) {
            // valid email popup
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.email_invalid)).show();
            return false;
        } else if (category.equalsIgnoreCase("") || category.equalsIgnoreCase("Select Category")) {
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.category_mandatory)).show();
            return false;
        } else if (etMessage.getText().toString().length() == 0) {
            // valid message popup
            DialogUtil.getErrorDialog(activity, activity.getResources().getString(R.string.message_mandatory)).show();
            return false;
        }
        return true;
    }

    /**
     * Feedback details FeedbackEntity.
     *
     * @return the FeedbackEntity
     */
    public FeedbackEntity feedbackDetails() {
        // Reads the current field values plus the category chosen in the drawer; called from
        // FeedBackTask.doInBackground.
        FeedbackEntity feedback = new FeedbackEntity();
        feedback.setName(etName.getText().toString());
        feedback.setEmailAddress(etEmail.getText().toString());
        feedback.setCategory(category);
        feedback.setMessage(etMessage.getText().toString());
        return feedback;
    }

    @Override
    public void onClick(View view) {
        // The parent DrawerActivity gets the click first, before this screen's own cases.
        super.onClick(view);
        switch (view.getId()) {
//Submit feedback button click
            case R.id.btnSubmit:
                // Validation runs before the connectivity check, so form errors are shown even
                // when offline.
                if (isValidated()) {
                    if (UDF.isOnline(activity)) {
                        new FeedBackTask().execute();
                    } else {
                        DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                    }
                }
                break;
//Drawer buttons
            case R.id.btnCloseDrawer:
                // Closing the drawer leaves the category unchanged.
                slidingdrawer.animateToggle();
                break;
            case R.id.btnDoneDrawer:
                slidingdrawer.animateToggle();
                // The name at the picker's current index is shown, then copied into category for
                // validation and sending.
                tvCategory.setText(activity.getResources().getStringArray(R.array.category_name)[npCategory.getValue()]);
                //Getting category value
                category = tvCategory.getText().toString();
                break;

            case R.id.tvCategory:
                UDF.drawerOpenKeyboardSetting(activity);
                // The category label opens the same drawer that Close and Done toggle shut.
                slidingdrawer.animateToggle();
                break;
//Menu Click
            case R.id.ivMenu:
                super.toggleDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * Dismissing progress dialog from screen
     */
    public void dismissProgress() {
        // Nothing is dismissed while the activity is finishing, and only when this class marked
        // the dialog as shown.
        if (!activity.isFinishing()) {
            if (isDialogVisible) {
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                    isDialogVisible = false;
                }
            }
        }
    }

    /**
     * Showing progress dialog on screen
     */
    public void showProgress() {
        if (!activity.isFinishing()) {
            if (!isDialogVisible) {
                if (!progressdialog.isShowing()) {
                    // Replaces the dialog created in mappingWidget with a translucent one that
                    // uses the loading layout and cannot be cancelled by the user.
                    progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    progressdialog.setContentView(R.layout.loading);
                    progressdialog.setCancelable(false);
                    progressdialog.show();
                    ImageView loadingicon = (ImageView) progressdialog.findViewById(R.id.loading_icon);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
                    // The loading icon spins with the flip animation while the request runs.
                    loadingicon.startAnimation(animation);
                    isDialogVisible = true;
                }
            }
        }
    }


    /**
     * An inner (non-static) task, so it calls the activity's widgets, feedbackDetails and progress
     * methods directly.
     */
    class FeedBackTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if the request throws, which sends onPostExecute to the error branch.
         */
        RegisterResponse mRegisterResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Builds the JSON body from the form and posts it to URLs.feedBackUrl through
                // FeedBackParser.
                mRegisterResponse = FeedBackParser.feedbackparser(activity, URLs.feedBackUrl, UDF.generateFeedbackJsonRequest(feedbackDetails()));
            } catch (Exception e) {
                e.printStackTrace();
                isOnlineFlag = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs a response whose status equals "SUCCESS" in any letter case; any other
            // status, or a null response, is treated as a failure.
            if (mRegisterResponse != null && mRegisterResponse.getRequestStatus().getStatus().equalsIgnoreCase("SUCCESS")) {
                dismissProgress();
//Pop-Up
                new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                        .setContentText(mRegisterResponse.getRequestStatus().getMessage())
                        .setConfirmText(getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                                // The form is cleared before the activity finishes.
                                initEdittext();
                                activity.finish();
                            }
                        }).show();
            } else {
                dismissProgress();
                // The request failed without a response, e.g. on a network error
                String errorMessage = mRegisterResponse != null
                        ? mRegisterResponse.getRequestStatus().getErrorMessage()
                        : activity.getResources().getString(R.string.internet_not_available);
                DialogUtil.getErrorDialog(activity, errorMessage).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The form is also cleared after a failure, so the user re-enters the
                        // fields.
                        initEdittext();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default back handling.
        activity.finish();
    }

    //Initialize edittext
    private void initEdittext() {
        etEmail.setText("");
        etName.setText("");
        etMessage.setText("");
        // Only the label is reset; the category field keeps the last chosen name.
        tvCategory.setText(activity.getResources().getString(R.string.select_category));
    }
}

/*
 * Shows a start screen with two choices: continue as a guest or go to login and sign-up. The guest
 * path logs an analytics event, updates the stored preferences, sets the login status to
 * WithoutLogin and opens MainActivity. The other path opens LoginActivity. Both paths start the
 * next screen with clear-top and new-task flags and finish this one.
 */
package com.taltelin.hohoapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;

public class SignInAllActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity as the Context for preferences, analytics and intents.
     */
    private SignInAllActivity activity;
    //Button
    Button btnGuest;
    Button btnLoginSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_all);
        activity=this;
        setupStatusbar();
        mappingWidget();
        // mappingData has an empty body, so this call has no effect.
        mappingData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.GUESTLOGIN, "", "");

    }

    private void setupStatusbar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    private void mappingData() {
    }

    private void mappingWidget() {
        //Find Id
            //Button
        btnGuest= (Button) findViewById(R.id.btnGuest);
        btnLoginSignUp= (Button) findViewById(R.id.btnLoginSignUp);
        //Click Listener
        btnGuest.setOnClickListener(this);
        btnLoginSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view==btnGuest){
            Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.LOGINASGUESTACTION);
            // ADMIN is stored as "false" whenever the debug-data lookup returns non-null.
            if(ApplicationPreferences.getValue(ConstantUtil.Prefrences.DEBUGDATA,"user@mail.example",activity)!=null){
                ApplicationPreferences.setValue(ConstantUtil.Prefrences.ADMIN,"false",activity);
            }
            // Guest status is stored in user preferences; the flag value WithoutLogin marks a
            // session with no account.
            UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS,"WithoutLogin",activity);
            Intent intent=new Intent(activity,MainActivity.class);
            // CLEAR_TOP with NEW_TASK starts the target at the root, so earlier screens are
            // removed from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing means back from MainActivity does not return to this choice screen.
            finish();
        }else if (view==btnLoginSignUp){
            Intent intent=new Intent(activity,LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

}

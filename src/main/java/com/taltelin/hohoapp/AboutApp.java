/*
 * Fills the about screen once in onCreate from resources and CommonParamsUtil; it keeps no state,
 * and the back icon only finishes the activity.
 */
package com.taltelin.hohoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.taltelin.hohoapp.utility.CommonParamsUtil;

/**
 * Shows the app's name and version.
 */
public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or the findViewById lookups below return null.
        setContentView(R.layout.activity_about_app);
        ((TextView) findViewById(R.id.tvAppName)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tvVersion)).setText(CommonParamsUtil.getVersion(this));
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }
}

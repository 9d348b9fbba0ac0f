/*
 * Shows a two-image walkthrough: tapping the first image swaps it for the second, and tapping the
 * second closes the screen. The WALKTHROUGHMAP preference is set to true as soon as the screen is
 * created, so it is recorded even if the user leaves before reaching the second image.
 */
package com.taltelin.hohoapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.ConstantUtil;

public class WalkThroughActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView ivWalkthrough1;
    ImageView ivWalkthrough2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_through);

        setupStatusbar();
        mappingWidgets();

        ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.WALKTHROUGHMAP, true, this);

    }

    private void setupStatusbar() {
        Window window = getWindow();
        // These two flags are applied on every API level. Only the status bar colour, set to
        // transparent, is guarded by the version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }


    private void mappingWidgets() {
        ivWalkthrough1 = (ImageView) findViewById(R.id.ivWalkthrough1);
        ivWalkthrough2 = (ImageView) findViewById(R.id.ivWalkthrough2);

        ivWalkthrough1.setOnClickListener(this);
        ivWalkthrough2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, since both images share this listener.
        if (view == ivWalkthrough1) {
            ivWalkthrough1.setVisibility(View.GONE);
            ivWalkthrough2.setVisibility(View.VISIBLE);
        } else if (view == ivWalkthrough2) {
            // Writes the same value already stored in onCreate before closing.
            ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.WALKTHROUGHMAP, true, this);
            finish();
        }
    }

}

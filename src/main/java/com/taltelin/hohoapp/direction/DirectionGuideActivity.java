/*
 * Shows a single full-screen walkthrough image for the directions map behind a transparent status
 * bar. The DIRECTIONGUIDEMAP preference is set to true as soon as the screen is created, and again
 * when the image is tapped, after which the activity finishes.
 */
package com.taltelin.hohoapp.direction;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.ConstantUtil;

public class DirectionGuideActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView ivWalkthrough1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction_guide);
        setupStatusbar();
        mappingWidgets();
        // Setting the flag here marks the guide as seen even if the user leaves with the back
        // button without tapping the image.
        ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.DIRECTIONGUIDEMAP, true, DirectionGuideActivity.this);
    }

    /**
     * setStatusBarColor exists only from Android 5.0 (API 21), hence the version check; on older
     * versions only the window flags change.
     */
    private void setupStatusbar() {
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(DirectionGuideActivity.this, R.color.transparent));
    }

    private void mappingWidgets() {
        ivWalkthrough1= (ImageView) findViewById(R.id.ivWalkthrough1);
        ivWalkthrough1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the walkthrough image is registered with this listener, in mappingWidgets, and the
        // comparison makes sure only that view closes the screen.
        if (v == ivWalkthrough1) {
            ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.DIRECTIONGUIDEMAP, true, DirectionGuideActivity.this);
            finish();
        }
    }
}

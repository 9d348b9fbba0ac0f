/*
 * Extends DrawerActivity and only sets the tour-launch layout as its content.
 */
package com.taltelin.hohoapp;

import android.os.Bundle;

public class LaunchTourActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_launch);
    }
}

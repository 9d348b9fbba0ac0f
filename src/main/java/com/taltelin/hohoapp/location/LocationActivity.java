/*
 * An abstract base: a screen gets location events by extending it. onCreate fetches the
 * LocationManager, and onResume either starts updates (permission held) or asks for the permission
 * once. onRequestPermissionsResult starts updates when the grant is accepted. startLocationUpdates
 * registers each enabled provider and replays its last fix through onLocationChanged. Updates are
 * removed only in onDestroy.
 */
package com.taltelin.hohoapp.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.taltelin.hohoapp.utility.PermissionUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the location permission and, until the screen is destroyed (also while other screens
 * or apps cover it), posts every location it gets as a sticky EventBus event, so screens and
 * helpers that subscribe to Location receive the latest fix at once.
 */
public abstract class LocationActivity extends AppCompatActivity implements LocationListener {

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private static final int REQUEST_LOCATION = 301;
    /**
     * Minimum time between updates in milliseconds, five seconds; the distance threshold passed
     * with it is 0.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private LocationManager locationManager;
    /**
     * Per instance, so a denied request is not repeated on every resume; a recreated activity asks
     * again.
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The only place updates stop, so they keep coming while the activity is paused or
        // stopped.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial nothing starts, and permissionRequested keeps onResume from asking again.
        if (requestCode == REQUEST_LOCATION && PermissionUtil.verifyPermissions(grantResults)) {
            startLocationUpdates();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        // Each enabled provider is registered; disabled ones are skipped and checked again only on
        // the next resume or grant. With both disabled, no updates arrive.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
                // Replayed at once so subscribers get a fix without waiting; when both providers
                // have one, the network fix is posted last and stays sticky.
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    onLocationChanged(lastKnown);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // EventBus keeps only the latest sticky Location, replacing it on each post, and delivers
        // it to any subscriber that registers later.
        EventBus.getDefault().postSticky(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider changes are ignored, so a provider enabled later is not registered until
     * startLocationUpdates runs again.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

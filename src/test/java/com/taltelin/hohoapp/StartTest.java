/*
 * Starts the app at the sign-in screen and checks what startup leaves behind. It looks at row
 * counts in the hoho.sqlite tables, a non-empty file under files/hoho/route for each route row,
 * and the password policy preferences. One test takes the network away first. Three others each
 * point one static URLs field at a path under phpLiveApiDomain and restore it in finally, because
 * that field stays set for every later test. Those three have no assertions, so they pass once
 * startApp returns without failing.
 */
package com.taltelin.hohoapp;

import android.content.Context;
import android.net.ConnectivityManager;

import com.taltelin.hohoapp.database.AllAudioDB;
import com.taltelin.hohoapp.database.AllRoutesDB;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.database.HomeGuideDB;
import com.taltelin.hohoapp.database.StopsOperationsDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.database.WalkingRoutesDB;
import com.taltelin.hohoapp.model.AllRouteEntity;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.URLs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher syncs the feeds into the language's database and route files, then offers
 * the sign-in choice.
 */
public class StartTest extends AppTest {

    @Test
    public void onlineStartSyncsEveryFeedThenOffersTheSignInChoice() {
        SignInAllActivity signIn = startApp(SignInAllActivity.class);
        // Every table helper below opens the same database file.
        String db = "hoho.sqlite";
        // These are lower bounds rather than exact counts, so larger feeds still pass.
        assertTrue(new TourAttractionsDB(signIn, db).getCount() > 3);
        assertTrue(new AttractionDB(signIn, db).getCount() > 3);
        assertTrue(new StopsOperationsDB(signIn, db).getCount() > 1);
        assertTrue(new AllAudioDB(signIn, db).getCount() > 1);
        assertTrue(new WalkingRoutesDB(signIn, db).getCount() > 0);
        assertTrue(new HomeGuideDB(signIn, db).getCount() > 5);
        // Each route row must have had its file written, with a length above zero.
        for (AllRouteEntity route : new AllRoutesDB(signIn, db).selectData()) {
            assertTrue(route.getFile(), new File(signIn.getFilesDir(), "hoho/route/" + route.getFile()).length() > 0);
        }

        // The guest choice leads on to the home screen.
        click(signIn, R.id.btnGuest);
        follow(MainActivity.class);
    }

    @Test
    public void aNewPasswordPolicyIsKeptWithItsMessage() {
        SignInAllActivity signIn = startApp(SignInAllActivity.class);
        // The policy version and its message are stored as separate preferences.
        assertEquals("1.1", ApplicationPreferences.getValue(ConstantUtil.Prefrences.PASSWORDPOLICY, signIn));
        assertEquals("At least 8 characters, with a letter and a digit.",
                ApplicationPreferences.getValue(ConstantUtil.Prefrences.PASSWORDPOLICYDATA, signIn));
    }

    @Test
    public void offlineStartGoesStraightOnWithTheBundledData() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        SignInAllActivity signIn = startApp(SignInAllActivity.class);
        // Offline, nothing is synced, so the tour-attraction table stays empty.
        assertTrue(new TourAttractionsDB(signIn, "hoho.sqlite").getCount() == 0);

        // The sign-in choice is still offered without a network.
        click(signIn, R.id.btnLoginSignUp);
        follow(LoginActivity.class);
    }

    @Test
    public void aStartGoesOnWhenTheUpgradeCheckAnswersWithAnError() {
        // Keeps the original address so finally can put it back even if startApp fails.
        String upgrade = URLs.upgradeUrl;
        URLs.upgradeUrl = URLs.phpLiveApiDomain + "missing/AppUpgrade.json";
        try {
            startApp(SignInAllActivity.class);
        } finally {
            URLs.upgradeUrl = upgrade;
        }
    }

    @Test
    public void aStartGoesOnWhenTheHomeGuideAnswersWithAnError() {
        String guide = URLs.homeGuideUrl;
        URLs.homeGuideUrl = URLs.phpLiveApiDomain + "missing/homepageguide.php";
        try {
            startApp(SignInAllActivity.class);
        } finally {
            URLs.homeGuideUrl = guide;
        }
    }

    @Test
    public void aStartGoesOnWhenTheConfigurationAnswersWithAnError() {
        String config = URLs.upgradeDataUrl;
        URLs.upgradeDataUrl = URLs.phpLiveApiDomain + "missing/AppConfiguration.json";
        try {
            startApp(SignInAllActivity.class);
        } finally {
            URLs.upgradeDataUrl = config;
        }
    }
}

/*
 * Drives the whole app through helpers inherited from AppTest and checks the home screen, its
 * drawer and the download clean-up. Home tiles must mirror the HomeGuideDB table and start the
 * screen of their code, and the start-up dialogs and back handling must behave. Drawer entries
 * must open their screens or ask guests to sign in, location fixes must reach EventBus
 * subscribers, and a language change must switch database. Bookings in Backend.store are changed
 * in place before sign-in to set what the server reports.
 */
package com.taltelin.hohoapp;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taltelin.hohoapp.Attraction.AttractionActivity;
import com.taltelin.hohoapp.Attraction.RestaurantActivity;
import com.taltelin.hohoapp.database.HomeGuideDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.exploremap.offline.OfflineMapActivity;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;
import com.taltelin.hohoapp.pushnotification.NotificationListActivity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.webview.WebviewContentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, drawer and clean-up: the home tiles, the drawer's entries, the language change and
 * the alarm that removes expired downloads.
 */
public class MainTest extends AppTest {

    @Test
    public void homeTilesComeFromTheSyncedTableAndOpenTheScreenOfTheirCode() {
        MainActivity main = guestHome();
        // The expected tiles are read straight from the table the adapter is filled from.
        List<Guidelist> tiles = new HomeGuideDB(main, "hoho.sqlite").selectData().getGuidelist();
        RecyclerView list = main.findViewById(R.id.rvHomeGuide);
        assertEquals(tiles.size(), list.getAdapter().getItemCount());
        // getChildAt(0) is the first laid-out row, which must carry the title of the table's first
        // row.
        assertEquals(tiles.get(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.tvItemText)).getText().toString());
        // Each route is a screen code, the activity its tap must start and the attractionType
        // extra it must carry; null expects no extra, since getStringExtra returns null for a
        // missing key.
        Object[][] routes = {{"HOHOT", AttractionActivity.class, "TopBusToursFragment"},
                {"GAWT", AttractionActivity.class, "WalkingToursFragment"}, {"CT", AttractionActivity.class, "CouchToursFragment"},
                {"RT", AttractionActivity.class, "RailToursFragment"}, {"ATTR", AttractionActivity.class, "attraction"},
                {"REST", RestaurantActivity.class, "restaurant"}, {"ENYL", OnlineMapActivity.class, null},
                {"WON", NotificationListActivity.class, null}, {"LYT", MyPurchaseActivity.class, null}};
        for (Object[] route : routes) {
            tapHomeTile(main, (String) route[0]);
            // getNextStartedActivity takes the oldest intent not yet read, so each tap is matched
            // with its own start.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The screen code is the assertion message, naming the route that fails.
            assertEquals(route[0].toString(), ((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            assertEquals(route[2], started.getStringExtra("attractionType"));
        }
    }

    @Test
    public void homeFetchesItsTilesWhenTheStartWasOfflineAndShowsThem() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the app starts offline; the network is back before the guest taps
        // in, so the home has to fetch the tiles itself.
        shadowOf(manager).setActiveNetworkInfo(null);
        SignInAllActivity signIn = startApp(SignInAllActivity.class);
        shadowOf(manager).setActiveNetworkInfo(network);
        click(signIn, R.id.btnGuest);
        MainActivity main = follow(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rvHomeGuide);
        // Waits until the adapter exists and holds more than five rows, then compares with the
        // table's count.
        runUntil("the home tiles", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5);
        assertEquals(new HomeGuideDB(main, "hoho.sqlite").getCount(), list.getAdapter().getItemCount());
    }

    @Test
    public void aTileWithoutAScreenCodeDoesNothingWhenTapped() {
        MainActivity main = guestHome();
        // A row with a null screen code and sort value 0; relaunching makes the home read the
        // table again, and the test expects this row at position 0.
        new HomeGuideDB(main, "hoho.sqlite").insert(null, 0, "", "Welcome to London", "2025-03-01");
        main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rvHomeGuide);
        // Lets layout run so findViewHolderForAdapterPosition returns a holder.
        settle(200);
        View tile = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Welcome to London", ((TextView) tile.findViewById(R.id.tvItemText)).getText().toString());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Started intents were drained just before, so any intent now would come from this tap.
        tile.findViewById(R.id.llItemContent).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void upgradeNoticeUntilDismissedRatingPromptOnTheFifthOpenAndBackTwiceLeaves() {
        MainActivity main = guestHome();
        // The upgrade notice shows on the first open.
        assertTrue(dialogTexts().contains("New: live bus times at every stop."));
        // tvNegative dismisses the notice; the loop then checks it stays away on later opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        // Opens 2 to 5 each relaunch the splash and follow it to the home; after the fifth, the
        // rating prompt must be the latest dialog.
        for (int open = 2; open <= 5; open++) {
            assertFalse(dialogTexts().contains("New: live bus times at every stop."));
            launch(SplashScreenActivity.class);
            main = follow(MainActivity.class);
        }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvRateItNow));
        // The first back press must leave the home open; only the second finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndGuestsAreAskedToSignIn() {
        MainActivity main = guestHome();
        click(main, R.id.tvAboutApp);
        // The About screen must show the version text "1.0".
        assertTrue(texts(follow(AboutApp.class)).contains("1.0"));
        click(main, R.id.tvService);
        // The web content screen is told which page to show by the intentData extra.
        assertEquals("ServiceInformation", follow(WebviewContentActivity.class).getIntent().getStringExtra("intentData"));
        click(main, R.id.tvExploreMap);
        follow(OnlineMapActivity.class);

        // Guests get a sign-in prompt for the wishlist, while the cart's answer arrives later,
        // hence runUntil.
        click(main, R.id.tvMyWishList);
        assertTrue(dialogTexts().contains(main.getString(R.string.first_sign_in_before_wishlist)));
        click(main, R.id.tvMyShoppingCart);
        runUntil("cart answer", () -> dialogTexts().contains(main.getString(R.string.shopping_cart_empty)));

        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network the same drawer entry opens the offline map instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(main, R.id.tvExploreMap);
        follow(OfflineMapActivity.class);
    }

    @Test
    public void theLocationPermissionIsAskedForAndEachFixIsPostedToSubscribers() {
        MainActivity main = guestHome();
        // The home asks for fine location as it starts.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted and GPS enabled before the result is delivered, so the
        // activity finds both ready when told it was granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.onRequestPermissionsResult(301, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5081);
        fix.setLongitude(-0.0759);
        // simulateLocation feeds the fix to registered listeners; the home must post it as a
        // sticky event, so getStickyEvent still finds it afterwards.
        shadowOf(locations).simulateLocation(fix);
        settle(200);
        assertEquals(51.5081, EventBus.getDefault().getStickyEvent(Location.class).getLatitude(), 1e-6);
    }

    @Test
    public void languageChangeRestartsTheSyncInTheNewLanguagesDatabase() {
        MainActivity main = guestHome();
        // The picker sits in the sliding drawer; value 2 is expected to select French, which the
        // "FR" check below confirms.
        click(main, R.id.llChangeLanguage);
        ((NumberPicker) main.findViewById(R.id.npLanguage)).setValue(2);
        click(main, R.id.btnDoneSlidingDrawer);
        // Done restarts at the splash, which syncs again before the home opens.
        follow(SplashScreenActivity.class);
        MainActivity french = follow(MainActivity.class);
        assertEquals("FR", CommonParamsUtil.getLanguage(french));
        // French data lives in its own database file, hohofr.sqlite, which must hold synced rows.
        assertTrue(new TourAttractionsDB(french, "hohofr.sqlite").getCount() > 3);
        assertTrue(texts(french).contains("Circuits Hop-On Hop-Off"));
        assertEquals("Accueil", ((TextView) french.findViewById(R.id.tvHome)).getText().toString());
    }

    @Test
    public void signedInHomeSchedulesTheCleanUpThatRemovesExpiredDownloads() {
        // Two bookings are marked paid before sign-in, so the signed-in user owns purchases.
        Backend.store.booking("TK-7002").paid = true;
        Backend.store.booking("TK-7003").paid = true;
        MainActivity main = signIn("anna@example.com", "Walker2025");
        // Download folders named by tour id: 301 must be kept, 601 removed by the clean-up.
        File valid = new File(main.getFilesDir(), "hoho/en/301");
        File expired = new File(main.getFilesDir(), "hoho/en/601");
        // mkdirs returns false when the folder already exists, so this also checks both started
        // absent.
        assertTrue(valid.mkdirs() && expired.mkdirs());

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The signed-in home must have scheduled an alarm whose PendingIntent targets
        // CleanUpService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CleanUpService.class.getName(), service.getComponent().getClassName());
        // The service is created directly with that intent, and the assertions expect its work
        // done by the end of create.
        ServiceController.of(new CleanUpService(), service).create();
        assertFalse(expired.exists());
        assertTrue(valid.exists());
    }
}

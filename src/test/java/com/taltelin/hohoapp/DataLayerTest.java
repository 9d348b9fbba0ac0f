/*
 * Checks the query rules of the local SQLite tables against a real database file under
 * Robolectric. The rules covered are which of a user's purchases still count, the order of
 * home-guide tiles, per-user wishlist lookups and the newest-first order of the directions
 * history, plus the texts and confirm callback of the confirm dialog. Each test gets a new
 * activity from setUp and opens its table helpers on one database name, so within a test one
 * helper sees rows another wrote.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.database.HomeGuideDB;
import com.taltelin.hohoapp.database.LocationAddressDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.utility.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local data rules: purchase validity, home-guide order, per-user
 * wishlist, directions history order. A plain Application hosts them, as they
 * need none of the app's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {

    /**
     * Every helper here opens this one database name; the wishlist test depends on that, since it
     * expects WishListOperationsDB.getType to find the type of a row written through AttractionDB.
     */
    private static final String DB = "hoho.sqlite";
    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, giving the helpers and the
        // dialog a working context with resources.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void purchasesOfTheUserStayValidThroughTheirLastDay() {
        PurchasedDB purchasedDB = new PurchasedDB(activity, DB);
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms; the three rows of u1 end a day ago, now,
        // and a day ahead.
        long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
        purchase(purchasedDB, "u1", "expired", now - day);
        purchase(purchasedDB, "u1", "lastday", now);
        purchase(purchasedDB, "u1", "valid", now + day);
        // A future row of another user checks that selection filters by user as well as by end
        // date.
        purchase(purchasedDB, "u2", "other", now + day);

        List<String> ids = new ArrayList<>();
        for (PurchasedEntity entity : purchasedDB.selectDataByUser("u1", "no")) {
            ids.add(entity.getProductid());
        }
        // An end time of now still counts, one day past does not; lastday before valid is both
        // insertion and end-date order, so this does not tell the two orders apart.
        assertEquals(Arrays.asList("lastday", "valid"), ids);
    }

    @Test
    public void homeGuideTilesComeInTheirSortOrder() {
        HomeGuideDB homeGuideDB = new HomeGuideDB(activity, DB);
        // Sort values go in as 3, 1, 2 so that insertion order differs from the expected 1, 2, 3
        // order.
        homeGuideDB.insert("RT", 3, "http://h/rt.png", "Rail tours", "2019-01-01");
        homeGuideDB.insert("HOHOT", 1, "http://h/bus.png", "Bus tours", "2019-01-01");
        homeGuideDB.insert("ATTR", 2, "http://h/attr.png", "Attractions", "2019-01-01");

        List<String> codes = new ArrayList<>();
        for (Guidelist guide : homeGuideDB.selectData().getGuidelist()) {
            codes.add(guide.getScreencode());
        }
        assertEquals(Arrays.asList("HOHOT", "ATTR", "RT"), codes);
    }

    @Test
    public void wishlistItemsBelongToTheUserWhoAddedThem() {
        attraction(new AttractionDB(activity, DB), "a1", "attraction", "-0.07", "51.50");
        WishListOperationsDB wishList = new WishListOperationsDB(activity, DB);
        // The type is looked up, not written out, so the row stores whatever getType returns for
        // a1; the next assertion expects that to be "attraction".
        wishList.insert("a1", "u1", wishList.getType("a1"));

        assertTrue(wishList.selectDataFromData("a1", "u1", "attraction"));
        // The same item and type under another user id must not match.
        assertFalse(wishList.selectDataFromData("a1", "u2", "attraction"));
        // An id with no attraction row yields null rather than an exception.
        assertNull(wishList.getType("unknown"));
    }

    @Test
    public void directionsHistoryListsThePlaceUsedLastFirst() {
        LocationAddressDB history = new LocationAddressDB(activity, DB);
        // setCurrentTimeMillis moves the clock Robolectric reports, so the two inserts are stamped
        // five days apart and the later one must come back first.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2027, Calendar.JANUARY, 9, 10, 0).getTimeInMillis());
        history.insert(51.50, -0.12, "Trafalgar Square");
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2027, Calendar.JANUARY, 14, 10, 0).getTimeInMillis());
        history.insert(51.51, -0.08, "Tower of London");

        assertEquals("Tower of London", history.selectData(1).get(0).getLocAddress());
    }

    @Test
    public void confirmDialogShowsItsTextsAndRunsTheConfirmAction() {
        // A one-element array lets the lambda set a flag, since lambdas may only capture
        // effectively final locals.
        final boolean[] confirmed = new boolean[1];
        Dialog dialog = DialogUtil.getDialog(activity, "Remove this tour?", sweetAlertDialog -> confirmed[0] = true);

        // The title comes from the app name resource, not from any argument of getDialog.
        assertEquals(activity.getString(R.string.app_name), text(dialog, R.id.sweet_title));
        assertEquals("Remove this tour?", text(dialog, R.id.sweet_content));
        assertEquals(activity.getString(R.string.cancel), text(dialog, R.id.sweet_cancel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sweet_cancel).getVisibility());
        // performClick runs the confirm listener at once, so the flag can be checked on the next
        // line.
        dialog.findViewById(R.id.sweet_confirm).performClick();
        assertTrue(confirmed[0]);
        assertEquals(activity.getString(R.string.yes), text(dialog, R.id.sweet_confirm));
    }

    private static void purchase(PurchasedDB purchasedDB, String user, String productId, long validTill) {
        // Locale.US keeps the digits ASCII whatever the machine's locale; the same text is written
        // to three date columns below.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(validTill));
        // Apart from user and dates, values are filler whose ids derive from productId, e.g.
        // "valid" gives "c-valid" and "T-valid".
        purchasedDB.insert(user, "c-" + productId, "T-" + productId, date, date, "m1", productId, "CODE", "Tour",
                "2", "Ann", "tx", date, "10", "GBP", "B1", "no");
    }

    private static void attraction(AttractionDB attractionDB, String id, String type, String lng, String lat) {
        // Only id, coordinates and type vary per call; every other argument is fixed filler.
        attractionDB.insert(id, "rec-" + id, lng, lat, "Place " + id, "", "", type, "", "", "4", "10", "5",
                "", "", "", "", "", "", null, "1", "2019-01-01", 1);
    }

    private static String text(Dialog dialog, int id) {
        // The id must point at a TextView, or the cast throws ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

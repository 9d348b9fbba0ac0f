/*
 * Drives the online explore map, a GoogleMap inside MapView, and the offline Mapbox map through
 * the app, reading back what is drawn. Online markers are known by the type and id of their
 * MarkerTag, offline ones by the ids in each ItemizedIconOverlay, so assertions compare id lists
 * in drawing order. Tests change accounts and bookings in Backend.store and the hoho.backendTime
 * property, and restoreBackend undoes those changes after each test. openMap waits until the first
 * route filter's stops are drawn, so no test touches the map before then.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.taltelin.hohoapp.direction.DirectionActivity;
import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;
import com.taltelin.hohoapp.exploremap.offline.OfflineMapActivity;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.webview.TourDetails;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Backend;
import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The explore maps, online (Google Maps stand-in) and offline (Mapbox with the bundled
 * MBTiles), their layers, info windows, next buses and filters; then the layer rules.
 */
public class MapTest extends AppTest {

    /** The stops of the routes the route filter selects at first: red, blue, interchange. */
    private static final String STOPS = "[S01, S02, S03, S04, S09, S04, S05, S06, S07, S08, S04]";

    /**
     * Runs after every test, failed ones too, undoing exactly the changes these tests make:
     * consent and wishlist of account 1002, A01 in the wishlist of 1001, and the paid flags of two
     * bookings.
     */
    @After
    public void restoreBackend() {
        // Without this, a fixed backend clock set by one test would carry over into the next.
        System.clearProperty("hoho.backendTime");
        Store.Account ben = Backend.store.account("1002");
        ben.consent = false;
        ben.wishlist.clear();
        Backend.store.account("1001").wishlist.remove("A01");
        Backend.store.booking("TK-7002").paid = false;
        Backend.store.booking("TK-7004").paid = false;
    }

    @Test
    public void onlineMapDrawsTheLayersAndOpensInfoWindows() {
        // Fixes the backend's time of day so next-bus answers can be predicted: 14 minutes after
        // 10:00 gives 10:14.
        System.setProperty("hoho.backendTime", "10:00");
        // A paid booking gives the signed-in user a purchased tour, which the Launch Tour label
        // below reflects.
        Backend.store.booking("TK-7002").paid = true;
        OnlineMapActivity map = openMap(signIn("anna@example.com", "Walker2025"));
        GoogleMap google = googleMap(map);
        assertEquals(2 + 17, google.getPolylines().size());
        // ids lists tag ids in marker order, so a repeated id means that tour has more than one
        // marker.
        assertEquals("[301, 301, 302, 302]", ids(google, "tour"));

        // Turning on attractions and the wishlist adds attraction and river boat markers; the
        // expected list covers both types in marker order.
        click(map, R.id.filter_option_attraction);
        click(map, R.id.filter_option_wishlist);
        assertEquals("[A01, A03, A04, RB1, RB2, A02]", ids(google, "attraction", "river boat"));
        assertEquals("ic_marker_wishlist", icon(marker(google, "London Eye", "attraction")));
        Location here = new Location("gps");
        here.setLatitude(51.5081);
        here.setLongitude(-0.0800);
        // A sticky post reaches the map whether it subscribed before or after, and the position
        // marker must be the last added.
        EventBus.getDefault().postSticky(here);
        assertEquals("current_position", icon(google.getMarkers().get(google.getMarkers().size() - 1)));

        google.performMarkerClick(marker(google, "Tower of London", "attraction"));
        // The info window shows the distance from the posted position to the tapped attraction in
        // whole metres.
        assertEquals("285m", text(map, R.id.info_attraction_distance));
        click(map, R.id.info_attraction_book_now);
        assertEquals(TourDetails.class.getName(), nextStarted().getComponent().getClassName());
        click(map, R.id.info_attraction_favourite);
        // The favourite call completes later, so the test waits for the store to record A01.
        runUntil("favourite", () -> Backend.store.account("1001").wishlist.contains("A01"));
        click(map, R.id.info_attraction_direction);
        assertEquals(DirectionActivity.class.getName(), nextStarted().getComponent().getClassName());

        google.performMarkerClick(marker(google, "Westminster Walking Tour", "tour"));
        assertEquals(map.getString(R.string.launch_tour), text(map, R.id.info_tour_book_now));
        click(map, R.id.info_tour_book_now);
        // Because the tour is purchased, the button reads Launch Tour and starts its screen with
        // the tour id as extra.
        assertEquals("301", nextStarted().getStringExtra("extra.purchase.launch.tour.id"));

        google.performMarkerClick(marker(google, "Tower Hill", "stop"));
        // With the clock at 10:00, a Blue Line bus 14 minutes away is due at 10:14, and a bus
        // marker with the same details is added.
        runUntil("next buses", () -> text(map, R.id.info_bus_time).startsWith("Blue Line: 14 min (10:14)"));
        assertEquals("Blue Line bus BL-2 at Tower Hill 10:14", marker(google, "Bus :: BL-2", "bus").getSnippet());

        click(map, R.id.search_bar_text);
        SearchActivity search = follow(SearchActivity.class);
        type(search, R.id.etSearchText, "Thames");
        settle(300);
        ((RecyclerView) search.findViewById(R.id.rvSerachList)).getChildAt(0).performClick();
        // Hands the search activity's result intent to the map with receiveResult, as
        // onActivityResult would get it.
        shadowOf(map).receiveResult(new Intent(map, SearchActivity.class), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Thameside Grill", text(map, R.id.search_bar_text));
        // A searched restaurant gets the search icon and its info window opens.
        assertEquals("ic_marker_search_restaurant", icon(marker(google, "Thameside Grill", "restaurant")));
        assertEquals("Thameside Grill", text(map, R.id.info_restaurant_name));

        click(map, R.id.rlCart);
        assertTrue(dialogTexts().contains(map.getString(R.string.shopping_cart_empty)));
    }

    @Test
    public void offlineMapShowsTheLayersOnTheBundledTilesAndSwitchesWithTheNetwork() {
        MainActivity main = guestHome();
        // Going offline before the tap sends the ENYL tile to the offline map; the old NetworkInfo
        // is kept to restore later.
        NetworkInfo network = setNetwork(null);
        tapHomeTile(main, "ENYL");
        OfflineMapActivity offline = follow(OfflineMapActivity.class);
        walkThrough();
        com.mapbox.mapboxsdk.views.MapView mapView = offline.findViewById(R.id.map);
        // The bundled tiles cover zoom levels 12 to 16.
        assertEquals(12, mapView.getTileProvider().getMinimumZoomLevel(), 0);
        assertEquals(16, mapView.getMaxZoomLevel(), 0);
        // Waits for the stops layer: two layers, the second with 11 items, as many as STOPS lists.
        runUntil("offline stops", () -> layers(mapView).size() == 2 && layers(mapView).get(1).size() == 11);
        click(offline, R.id.filter_option_attraction);
        // Layers hold tours, then stops in the reverse of the STOPS order, then attractions, then
        // river boats.
        assertEquals("[[301, 301, 302, 302], [S04, S08, S07, S06, S05, S04, S09, S04, S03, S02, S01], [A01, A02, A03, A04], "
                + "[RB1, RB2]]", layers(mapView).toString());

        // tap draws the window first, then touches the marker at its projected position.
        tap(offline, mapView, "Westminster Abbey");
        assertEquals("Westminster Abbey", text(offline, R.id.info_attraction_name));
        // Offline, the directions button is hidden.
        assertEquals(View.GONE, offline.findViewById(R.id.info_attraction_direction).getVisibility());

        setNetwork(network);
        // Back online, the indicator switches to the online map; losing the network there asks to
        // switch back, and confirming does.
        click(offline, R.id.online_network_indicator);
        OnlineMapActivity online = follow(OnlineMapActivity.class);
        setNetwork(null);
        assertTrue(dialogTexts().contains(online.getString(R.string.switch_Offline)));
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        follow(OfflineMapActivity.class);
    }

    @Test
    public void filtersChooseTheRoutesAndToursTheMapDraws() {
        OnlineMapActivity map = openMap(guestHome());
        GoogleMap google = googleMap(map);
        click(map, R.id.btnRouterFilter);
        settle(200);
        Dialog routes = ShadowDialog.getLatestDialog();
        assertEquals("[Bus routes, Red Line, Blue Line, Interchange Stops, All Bus Routes, All Bus Stops Only, Select all, Apply]",
                dialogTexts().toString());
        // All Bus Stops Only shows each stop once in id order, whereas STOPS repeats the
        // interchange S04.
        row(routes, "All Bus Stops Only").performClick();
        routes.findViewById(R.id.btnApply).performClick();
        runUntil("stops only", () -> ids(google, "stop").equals("[S01, S02, S03, S04, S05, S06, S07, S08, S09]"));
        assertEquals(17, google.getPolylines().size());

        click(map, R.id.btnWalkingFilter);
        settle(200);
        Dialog tours = ShadowDialog.getLatestDialog();
        // With every tour selected the dialog offers Unselect all; deselecting one tour turns it
        // into Select all.
        assertTrue(dialogTexts().contains(map.getString(R.string.unselect_all)));
        row(tours, "South Bank Walk").performClick();
        assertTrue(dialogTexts().contains(map.getString(R.string.select_all)));
        tours.findViewById(R.id.btnApply).performClick();
        // Only tour 301 remains drawn, and applying also closes the dialog.
        assertEquals("[301, 301]", ids(google, "tour"));
        assertFalse(tours.isShowing());

        click(map, R.id.btnRouterFilter);
        settle(200);
        routes = ShadowDialog.getLatestDialog();
        routes.findViewById(R.id.btnSelectAll).performClick();
        routes.findViewById(R.id.btnApply).performClick();
        runUntil("routes again", () -> google.getPolylines().size() == 2 + 10);
    }

    /** Purchases are drawn over the wishlist, the wishlist over the base layers, online and offline. */
    @Test
    public void purchasesOutrankTheWishlistWhichOutranksTheBaseLayers() {
        // Account 1002 gets consent, A01 and A02 wishlisted and booking TK-7004 paid; the expected
        // icons show A01 as purchased, so that booking covers A01.
        Store.Account ben = Backend.store.account("1002");
        ben.consent = true;
        ben.wishlist.add("A01");
        ben.wishlist.add("A02");
        Backend.store.booking("TK-7004").paid = true;
        OnlineMapActivity map = openMap(signIn("ben@example.com", "Carter2025"));
        GoogleMap google = googleMap(map);
        click(map, R.id.filter_option_attraction);
        click(map, R.id.filter_option_wishlist);
        click(map, R.id.filter_option_purchase);
        // A01, both wishlisted and purchased, shows the purchase icon and is added last; A02, only
        // wishlisted, comes just before it.
        assertEquals("[A03:ic_marker_attraction, A04:ic_marker_attraction, RB1:boat, RB2:boat, A02:ic_marker_wishlist, "
                + "A01:ic_marker_purchase]", icons(google));
        click(map, R.id.filter_option_purchase);
        // With purchases off, A01 falls back to its wishlist icon.
        assertEquals("ic_marker_wishlist", icon(marker(google, "Tower of London", "attraction")));
        click(map, R.id.filter_option_wishlist);
        // With both layers off every attraction shows the plain icon, and the marker order stays
        // the same.
        assertEquals("[A03:ic_marker_attraction, A04:ic_marker_attraction, RB1:boat, RB2:boat, A02:ic_marker_attraction, "
                + "A01:ic_marker_attraction]", icons(google));

        click(map, R.id.filter_option_wishlist);
        click(map, R.id.filter_option_purchase);
        // Losing the network brings the switch dialog; confirming opens the offline map with both
        // layers back on.
        setNetwork(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        OfflineMapActivity offline = follow(OfflineMapActivity.class);
        com.mapbox.mapboxsdk.views.MapView mapView = offline.findViewById(R.id.map);
        // Offline each rank is its own overlay, the purchase layer last after the wishlist,
        // attraction and boat layers.
        assertEquals("[[A02], [A03, A04], [RB1, RB2], [A01]]", layers(mapView).subList(0, 4).toString());
        click(offline, R.id.filter_option_purchase);
        // Purchases off: A01 joins the wishlist layer, after A02.
        assertEquals("[[A02, A01], [A03, A04], [RB1, RB2]]", layers(mapView).subList(0, 3).toString());
        click(offline, R.id.filter_option_wishlist);
        // Wishlist off too: both join the end of the attraction layer.
        assertEquals("[[A03, A04, A02, A01], [RB1, RB2]]", layers(mapView).subList(0, 2).toString());
    }

    /** A purchased attraction picked in search is selected with the purchased icon. */
    @Test
    public void aSearchedPurchaseIsSelectedWithThePurchasedIcon() {
        Backend.store.account("1002").consent = true;
        Backend.store.booking("TK-7004").paid = true;
        OnlineMapActivity map = openMap(signIn("ben@example.com", "Carter2025"));
        GoogleMap google = googleMap(map);
        click(map, R.id.filter_option_purchase);
        click(map, R.id.search_bar_text);
        SearchActivity search = follow(SearchActivity.class);
        type(search, R.id.etSearchText, "Tower of London");
        settle(300);
        ((RecyclerView) search.findViewById(R.id.rvSerachList)).getChildAt(0).performClick();
        shadowOf(map).receiveResult(new Intent(map, SearchActivity.class), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The searched marker is added last and must use the selected form of the purchase icon.
        Marker selected = google.getMarkers().get(google.getMarkers().size() - 1);
        assertEquals("Tower of London", selected.getTitle());
        assertEquals("ic_marker_purchase_selected", icon(selected));
    }

    /** Signed out, the per-user layers ask for sign-in; a stop past the last bus shows the feed's message. */
    @Test
    public void signedOutLayersAskForSignInAndLateStopsShowTheFeedMessage() {
        // At 23:00 the stop's info shows the feed's message, and the marker count check below
        // shows no bus markers are added.
        System.setProperty("hoho.backendTime", "23:00");
        OnlineMapActivity map = openMap(guestHome());
        GoogleMap google = googleMap(map);
        click(map, R.id.filter_option_wishlist);
        assertTrue(dialogTexts().contains(map.getString(R.string.first_sign_in_before_wishlist)));
        // The wishlist option must not stay selected once sign-in is asked for.
        assertFalse(map.findViewById(R.id.filter_option_wishlist).isSelected());
        ShadowDialog.getLatestDialog().dismiss();

        int markers = google.getMarkers().size();
        google.performMarkerClick(marker(google, "Westminster Bridge", "stop"));
        runUntil("bus message", () -> text(map, R.id.info_bus_time).startsWith("No more buses today."));
        assertEquals(markers, google.getMarkers().size());

        // With no fix posted, centring on the current position shows a not-fetched message.
        map.moveToCurrentLocation(null);
        assertTrue(dialogTexts().contains(map.getString(R.string.location_not_fatched)));
    }

    // ------------------------------------------------------------------ helpers

    /** The drawer's Explore Map, online, with its walkthrough on first use; drawn once its bus routes are. */
    private static OnlineMapActivity openMap(MainActivity main) {
        click(main, R.id.tvExploreMap);
        OnlineMapActivity map = follow(OnlineMapActivity.class);
        walkThrough();
        GoogleMap google = googleMap(map);
        // Waits until the drawn stops equal STOPS, the set the route filter starts with.
        runUntil("bus routes", () -> ids(google, "stop").equals(STOPS));
        return map;
    }

    private static void walkThrough() {
        WalkThroughActivity walkThrough = follow(WalkThroughActivity.class);
        // Two taps through the walkthrough pages must finish it.
        click(walkThrough, R.id.ivWalkthrough1);
        click(walkThrough, R.id.ivWalkthrough2);
        assertTrue(walkThrough.isFinishing());
    }

    private static GoogleMap googleMap(OnlineMapActivity map) {
        // getMapAsync hands the map to a callback, so a one-element array holds it until runUntil
        // sees it set.
        GoogleMap[] google = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.map)).getMapAsync(ready -> google[0] = ready);
        runUntil("map", () -> google[0] != null);
        return google[0];
    }

    /** The network goes (null) or comes back, as the connectivity broadcast tells the app. */
    private static NetworkInfo setNetwork(NetworkInfo network) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        // Changing the shadow alone tells no receiver; the broadcast below makes the app react to
        // the change.
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(200);
        return before;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String ids(GoogleMap google, String... types) {
        List<String> ids = new ArrayList<>();
        for (Marker marker : google.getMarkers()) {
            MarkerTag tag = (MarkerTag) marker.getTag();
            // Untagged markers are skipped; a marker counts when its type is among the types
            // given.
            if (tag != null && Arrays.asList(types).contains(tag.getType())) ids.add(tag.getId());
        }
        return ids.toString();
    }

    private static String icons(GoogleMap google) {
        List<String> icons = new ArrayList<>();
        for (Marker marker : google.getMarkers()) {
            MarkerTag tag = (MarkerTag) marker.getTag();
            // Stops and tours are left out, so only the attraction, boat and other layers' icons
            // are listed.
            if (tag != null && !tag.getType().equals("stop") && !tag.getType().equals("tour")) {
                icons.add(tag.getId() + ":" + icon(marker));
            }
        }
        return icons.toString();
    }

    private static Marker marker(GoogleMap google, String title, String type) {
        for (Marker marker : google.getMarkers()) {
            MarkerTag tag = (MarkerTag) marker.getTag();
            if (title.equals(marker.getTitle()) && tag != null && type.equals(tag.getType())) return marker;
        }
        // Throwing AssertionError fails the test with the title instead of failing later on a
        // null.
        throw new AssertionError("no marker " + title);
    }

    private static String icon(Marker marker) {
        // Names the icon by the resource entry name behind its id, e.g. ic_marker_wishlist.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(marker.getIcon().getResourceId());
    }

    private static View row(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The row is the parent of the first view whose text matches, so a click on it toggles
        // that option.
        return (View) found.get(0).getParent();
    }

    /** The ids in each marker layer of the offline map, in drawing order. */
    private static List<List<String>> layers(com.mapbox.mapboxsdk.views.MapView mapView) {
        List<List<String>> layers = new ArrayList<>();
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof ItemizedIconOverlay) {
                List<String> ids = new ArrayList<>();
                ItemizedIconOverlay layer = (ItemizedIconOverlay) overlay;
                // Each item's related object is its MarkerTag; the cast fails on an item without
                // one.
                for (int i = 0; i < layer.size(); i++) ids.add(((MarkerTag) layer.getItem(i).getRelatedObject()).getId());
                layers.add(ids);
            }
        }
        return layers;
    }

    /** A finger tap on the offline map's marker with this title, once the map has been drawn. */
    private static void tap(Activity activity, com.mapbox.mapboxsdk.views.MapView mapView, String title) {
        View root = activity.getWindow().getDecorView();
        // Drawing the whole window onto a bitmap lays out and draws the map before pixel positions
        // are read.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Scans each marker overlay for the first item with this title; if none matches, no touch
        // is sent.
        for (Overlay overlay : mapView.getOverlays()) {
            if (!(overlay instanceof ItemizedIconOverlay)) continue;
            ItemizedIconOverlay layer = (ItemizedIconOverlay) overlay;
            for (int i = 0; i < layer.size(); i++) {
                if (!title.equals(layer.getItem(i).getTitle())) continue;
                PointF at = mapView.getProjection().toPixels(layer.getItem(i).getPoint(), null);
                long now = SystemClock.uptimeMillis();
                // Down and up 50 ms apart, 10 px above the item's point, make a single tap; settle
                // then lets the info window open.
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
                settle(500);
                return;
            }
        }
    }
}

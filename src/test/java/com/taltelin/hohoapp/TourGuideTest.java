/*
 * Runs tours on the online map once tourMap has signed in, downloaded tour 101's English guide and
 * launched it. walkTo pushes location fixes into the shadow LocationManager. A trigger in range
 * opens PlayDialogActivity, whose buttons the tests tap, and toMap hands the prompt's intent to
 * the open map. Every MediaPlayer is captured in players as it is created, so assertPlaying can
 * check that exactly one is playing the expected file. Direction tests start from an attraction
 * marker, relay the result with routeTo and read the green polylines drawn on the map.
 */
package com.taltelin.hohoapp;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.taltelin.hohoapp.direction.DirectionActivity;
import com.taltelin.hohoapp.direction.DirectionGuideActivity;
import com.taltelin.hohoapp.exploremap.generic.helper.LaunchTourHelper;
import com.taltelin.hohoapp.exploremap.generic.helper.PlayDialogActivity;
import com.taltelin.hohoapp.exploremap.generic.helper.YoutubePlayerActivity;
import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.model.LocationHistoryEntity;
import com.taltelin.hohoapp.preferences.DirectionPreferences;
import com.taltelin.hohoapp.purchase.AudioLanguageActivity;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of a launched tour: anna's paid tour 101 with its English guide downloaded
 * through My Audio Guides and played. The user walks by fixes from the device's GPS.
 */
public class TourGuideTest extends AppTest {

    /**
     * The stop's coordinates, which a route must start from when Trafalgar Square is picked as the
     * starting point.
     */
    private static final LatLng TRAFALGAR_SQUARE_STOP = new LatLng(51.5077, -0.1279);
    /**
     * Filled by the create listener set in noHelperYet; JUnit makes a new instance for each test,
     * so the list starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Set by tourMap. walkTo uses it, so tourMap must run before any walkTo.
     */
    private LocationManager locations;

    /** The launched-tour helper is process state: a new process starts without one. */
    @Before
    public void noHelperYet() throws Exception {
        Field helper = LaunchTourHelper.class.getDeclaredField("launchTourHelper");
        helper.setAccessible(true);
        // set(null, null) clears the private static field.
        helper.set(null, null);
        // Records the shadow of every player created from here on, which assertPlaying reads.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void aTriggerInRangePromptsAndPlayNowPlaysItsDownloadedGuideUntilTheTourStops() throws Exception {
        OnlineMapActivity map = tourMap();
        // This fix is in range of AG101, the first guide.
        walkTo(51.5009, -0.1220, 0);
        follow(PlayDialogActivity.class);
        assertTrue(dialogTexts().contains(map.getString(R.string.map_audio_guide_play_now)));
        tapInDialog(R.id.audio_guide_play_now);
        // The prompt's answer reaches the map, which starts the guide.
        toMap(map);
        assertPlaying(map, "tg101_01.mp3", "Westminster Bridge and the Houses of Parliament.");
        String log = new String(Files.readAllBytes(new File(map.getFilesDir(), "debug_data/debug_log.txt").toPath()));
        // The debug log records the fix at six decimals together with the guide it triggered.
        assertTrue(log, log.contains("location:{lat:51.500900,lng:-0.122000}") && log.contains("AG101=Westminster Bridge"));

        ((ViewGroup) map.findViewById(R.id.launched_tour_message_view)).getChildAt(1).performClick();
        // The second child of the message view stops the tour: the message hides and the player is
        // removed.
        assertEquals(View.GONE, map.findViewById(R.id.launched_tour_message_view).getVisibility());
        assertEquals(0, ((ViewGroup) map.findViewById(R.id.player_holder)).getChildCount());
        // Once the tour has stopped, reaching the next trigger raises no prompt.
        walkTo(51.5077, -0.1279, 0);
        assertNoPrompt();
    }

    @Test
    public void onlyATriggerWithinItsRadiusAndHeadingPromptsAndOnlyOnce() {
        OnlineMapActivity map = tourMap();
        walkTo(51.5011, -0.1219, 0); // 33 m from AG101, the radius is 25 m
        assertNoPrompt();
        // 170° is 80° off east, so this fix gives no prompt.
        walkTo(51.5140, -0.1080, 170); // AG104 faces east (90°)
        assertNoPrompt();
        // 85° is 5° off east and prompts. The later 95° fix is also 5° off but stays quiet,
        // because AG104 has already prompted once.
        walkTo(51.5140, -0.1080, 85);
        PlayDialogActivity prompt = follow(PlayDialogActivity.class);
        // Cancel closes the prompt, and no player is added to the holder.
        tapInDialog(R.id.audio_guide_cancel);
        assertTrue(prompt.isFinishing());
        walkTo(51.5140, -0.1081, 95);
        assertNoPrompt();
        assertEquals(0, ((ViewGroup) map.findViewById(R.id.player_holder)).getChildCount());
    }

    @Test
    public void aPromptDuringPlaybackQueuesAfterTheCurrentGuideAndSkipMovesOn() {
        OnlineMapActivity map = tourMap();
        walkTo(51.5008, -0.1219, 0);
        follow(PlayDialogActivity.class);
        tapInDialog(R.id.audio_guide_play_now);
        toMap(map);
        // A second trigger while the first guide is playing offers Play after instead of
        // interrupting.
        walkTo(51.5077, -0.1279, 0);
        follow(PlayDialogActivity.class);
        assertTrue(dialogTexts().contains(map.getString(R.string.map_audio_guide_play_after)));
        tapInDialog(R.id.audio_guide_play_after);
        assertPlaying(map, "tg101_01.mp3", "Westminster Bridge and the Houses of Parliament.");
        // Skip starts the queued guide. Skipping again with nothing queued removes the player.
        click(map, R.id.ivAudioSkip);
        assertPlaying(map, "tg101_02.mp3", "Trafalgar Square and Nelson's Column.");
        click(map, R.id.ivAudioSkip);
        assertEquals(0, ((ViewGroup) map.findViewById(R.id.player_holder)).getChildCount());
    }

    @Test
    public void aGuideThatFailsWhilePlayingMovesOnToTheNextQueuedGuideOnly() {
        OnlineMapActivity map = tourMap();
        walkTo(51.5008, -0.1219, 0);
        follow(PlayDialogActivity.class);
        tapInDialog(R.id.audio_guide_play_now);
        toMap(map);
        walkTo(51.5077, -0.1279, 0);
        follow(PlayDialogActivity.class);
        tapInDialog(R.id.audio_guide_play_after);
        assertPlaying(map, "tg101_01.mp3", "Westminster Bridge and the Houses of Parliament.");
        // Loops over a copy because failing a player may create the next one, and the listener
        // would then add to the list while it is being iterated.
        for (ShadowMediaPlayer player : new ArrayList<>(players)) {
            // Only the player that is actually playing is failed, so the next queued guide takes
            // over.
            if (player.isReallyPlaying()) player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        assertPlaying(map, "tg101_02.mp3", "Trafalgar Square and Nelson's Column.");
    }

    @Test
    public void aVideoQueuedWhileTheMapIsClosedAsksFirstAndCanBeSkipped() {
        OnlineMapActivity map = tourMap();
        queueAVideoAndCloseTheMap(map);
        follow(PlayDialogActivity.class);
        assertTrue(dialogTexts().contains(map.getString(R.string.map_video_in_queue)));
        // Skip passes over the video and plays its audio. The text is not checked here, so null is
        // passed.
        tapInDialog(R.id.video_guide_skip);
        assertPlaying(map, "tg101_03.mp3", null);
    }

    @Test
    public void playingAQueuedVideoNowClosesItsPrompt() {
        OnlineMapActivity map = tourMap();
        queueAVideoAndCloseTheMap(map);
        PlayDialogActivity prompt = follow(PlayDialogActivity.class);
        assertTrue(dialogTexts().contains(map.getString(R.string.map_video_in_queue)));
        tapInDialog(R.id.video_guide_play_now);
        // Play now closes the dialog and finishes the prompt screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prompt.isFinishing());
    }

    /** Plays the first guide, queues the video guide after it, then closes the map for over a minute. */
    private void queueAVideoAndCloseTheMap(OnlineMapActivity map) {
        walkTo(51.5008, -0.1219, 0);
        follow(PlayDialogActivity.class);
        tapInDialog(R.id.audio_guide_play_now);
        toMap(map);
        // This fix is in range of the video guide at Covent Garden.
        walkTo(51.5117, -0.1233, 0);
        follow(PlayDialogActivity.class);
        tapInDialog(R.id.audio_guide_play_after);
        // Destroys the map directly, as the system would when the screen closes.
        new Instrumentation().callActivityOnDestroy(map);
        // Advances the main looper 61 s, so tasks due within a minute are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void aVideoTriggerPlaysItsVideoInThePlayerOrOnYouTubeThenItsAudio() {
        OnlineMapActivity map = tourMap();
        // A video trigger asks whether to watch the video, and Play now answers yes.
        walkTo(51.5117, -0.1233, 0);
        follow(PlayDialogActivity.class);
        assertTrue(dialogTexts().contains(map.getString(R.string.video_guide_want_to_watch)));
        tapInDialog(R.id.audio_guide_play_now);
        toMap(map);
        VideoView video = map.findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/data.tours.example/video/covent.mp4"));
        // Playback end is simulated by calling the view's completion listener; the guide's audio
        // follows.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertPlaying(map, "tg101_03.mp3", "Covent Garden, once the city's fruit and flower market.");

        // The second video trigger offers to watch the video after the current guide.
        walkTo(51.5098, -0.0766, 0);
        follow(PlayDialogActivity.class);
        assertTrue(dialogTexts().contains(map.getString(R.string.video_guide_want_to_watch_after)));
        tapInDialog(R.id.audio_guide_play_now);
        toMap(map);
        // This video opens the YouTube player screen with its video id as an extra, rather than
        // the map's video view.
        YoutubePlayerActivity youTube = follow(YoutubePlayerActivity.class);
        assertEquals("TowerHill01", youTube.getIntent().getStringExtra(YoutubePlayerActivity.EXTRA_YOUTUBE_VIDEO_ID));
        settle(300);
        // Skip closes the player screen and the guide's audio starts.
        click(youTube, R.id.ivVideoSkip);
        assertTrue(youTube.isFinishing());
        assertPlaying(map, "tg101_06.mp3", "Tower Hill and the Tower of London.");
    }

    @Test
    public void directionsFromMyLocationToAnAttractionAreDrawnKeptAndCleared() {
        OnlineMapActivity map = tourMap();
        // The route should start at this fix.
        walkTo(51.5033, -0.1196, 0);
        DirectionActivity directions = openDirections(map, "St Paul's Cathedral");
        assertEquals("St Paul's Cathedral", ((EditText) directions.findViewById(R.id.etDestination)).getText().toString());
        // Uses the current fix as the start of the route and driving as the mode.
        click(directions, R.id.btnMyLocation);
        click(directions, R.id.ivDriving);
        click(directions, R.id.ivApplyDirection);
        routeTo(map, directions);
        // The first drawn route brings up the direction walk-through, and tapping it closes it.
        DirectionGuideActivity guide = follow(DirectionGuideActivity.class);
        click(guide, R.id.ivWalkthrough1);
        assertTrue(guide.isFinishing());
        List<LatLng> route = assertRoute(map, new LatLng(51.5033, -0.1196), new LatLng(51.5138, -0.0984));
        assertTrue(route.contains(new LatLng(51.5138, -0.1196))); // by car: north first, then east
        assertEquals(View.VISIBLE, map.findViewById(R.id.reset_direction).getVisibility());

        // A newly launched map restores the saved route. startedScreens drains the queued intents,
        // showing the walk-through is not started a second time.
        OnlineMapActivity again = launch(OnlineMapActivity.class);
        settle(300);
        assertRoute(again, new LatLng(51.5033, -0.1196), new LatLng(51.5138, -0.0984));
        assertFalse(startedScreens().contains(DirectionGuideActivity.class.getName()));
        // Reset removes the green route line and clears the saved polyline.
        click(again, R.id.reset_direction);
        assertEquals(0, routes(again).size());
        assertNull(DirectionPreferences.getPolylineOptionsString(again));
    }

    @Test
    public void routeEndsComeFromStopsNearbyPlacesAndHistoryAndMustBePicked() {
        OnlineMapActivity map = tourMap();
        DirectionActivity directions = openDirections(map, "Tower of London");
        EditText from = directions.findViewById(R.id.etMyLocation);
        EditText to = directions.findViewById(R.id.etDestination);
        from.requestFocus();
        from.setText("Trafalgar");
        // Typing "Trafalgar" lists matching stops, and Trafalgar Square is picked as the start.
        pick(directions, R.id.lvSearch, "Trafalgar Square");
        to.requestFocus();
        to.setText("pharmacy");
        // Text that was typed but never picked is not accepted as a destination, so a warning
        // dialog shows instead of a route.
        click(directions, R.id.ivApplyDirection);
        assertTrue(dialogTexts().contains(directions.getString(R.string.select_valide_destination)));
        ShadowDialog.getLatestDialog().dismiss();
        // The IME search action runs a nearby-place search on the typed text.
        to.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pick(directions, R.id.lvSearch, "Strand Pharmacy");
        click(directions, R.id.ivApplyDirection);
        routeTo(map, directions);
        // The route runs from the stop's coordinates to the picked pharmacy.
        assertRoute(map, TRAFALGAR_SQUARE_STOP, new LatLng(51.5105, -0.1210));

        directions = openDirections(map, "Tower of London");
        directions.findViewById(R.id.etMyLocation).requestFocus();
        // The second trip takes its start from the location history, where the earlier start was
        // kept.
        pick(directions, R.id.lvLocationHistory, "Trafalgar Square");
        click(directions, R.id.ivApplyDirection);
        routeTo(map, directions);
        assertRoute(map, TRAFALGAR_SQUARE_STOP, new LatLng(51.5081, -0.0759));
    }

    @Test
    public void aStopPickedAfterANearbySearchIsThatStop() {
        OnlineMapActivity map = tourMap();
        DirectionActivity directions = openDirections(map, "Tower of London");
        EditText from = directions.findViewById(R.id.etMyLocation);
        from.requestFocus();
        from.setText("pharmacy");
        from.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The pharmacy is picked first, then replaced by a stop typed and picked into the same
        // field.
        pick(directions, R.id.lvSearch, "Strand Pharmacy");
        from.setText("Cov");
        pick(directions, R.id.lvSearch, "Covent Garden");
        click(directions, R.id.ivApplyDirection);
        routeTo(map, directions);
        // The route must start at the Covent Garden stop, not at the pharmacy picked before it.
        assertRoute(map, new LatLng(51.5117, -0.1233), new LatLng(51.5081, -0.0759));
    }

    @Test
    public void theMapWalkThroughShowsOnFirstUseOnly() {
        MainActivity main = guestHome();
        // The home tile opens the map as a guest, and the walk-through follows on the first visit.
        tapHomeTile(main, "ENYL");
        follow(OnlineMapActivity.class);
        WalkThroughActivity walkThrough = follow(WalkThroughActivity.class);
        click(walkThrough, R.id.ivWalkthrough1);
        assertEquals(View.VISIBLE, walkThrough.findViewById(R.id.ivWalkthrough2).getVisibility());
        click(walkThrough, R.id.ivWalkthrough2);
        assertTrue(walkThrough.isFinishing());
        tapHomeTile(main, "ENYL");
        follow(OnlineMapActivity.class);
        settle(300);
        // After the map itself, nothing else is started, so the walk-through stays away on a
        // second visit.
        assertEquals(new ArrayList<>(), startedScreens());
    }

    /**
     * Signs anna in (she lets the app use the location), downloads the English guide of her paid
     * tour 101 and plays it: the map opens with the tour launched and covers the screens under it.
     */
    private OnlineMapActivity tourMap() {
        Backend.store.booking("TK-7001").paid = true;
        MainActivity main = signIn("anna@example.com", "Walker2025");
        // Grants fine location and enables GPS, then hands the grant to the home screen as the
        // answer to its permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.onRequestPermissionsResult(301, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        click(main, R.id.tvMyAudioGuides);
        MyPurchaseActivity purchases = follow(MyPurchaseActivity.class);
        View row = ((RecyclerView) purchases.findViewById(R.id.rvMyPurchase)).getChildAt(0);
        row.findViewById(R.id.layDownload).performClick();
        AudioLanguageActivity languages = follow(AudioLanguageActivity.class);
        ((RecyclerView) languages.findViewById(R.id.rvAudioLanguage)).getChildAt(0).findViewById(R.id.layDownload).performClick();
        // Waits until the purchase row offers Play guide, which it does once the download has
        // finished.
        runUntil("guide downloaded", () -> texts(purchases).contains(purchases.getString(R.string.play_guide)));
        settle(300);
        for (File file : new File(main.getFilesDir(), "hoho/en/101").listFiles()) {
            // Registers each downloaded file as 60000 ms long with no preparation delay, since
            // ShadowMediaPlayer needs media info for a data source before it can be prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(file.getAbsolutePath())),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // With the guide downloaded, the same tap now launches the map.
        row.findViewById(R.id.layDownload).performClick();
        OnlineMapActivity map = follow(OnlineMapActivity.class);
        for (Activity covered : new Activity[]{main, purchases}) {
            // Robolectric does not pause or stop the screens under a new one, so both are taken
            // through pause and stop by hand.
            new Instrumentation().callActivityOnPause(covered);
            new Instrumentation().callActivityOnStop(covered);
        }
        settle(300);
        startedScreens(); // the map's walk-through has its own test
        return map;
    }

    /** A GPS fix here, the next the device gives (it asks for one every 5 s). */
    private void walkTo(double latitude, double longitude, float bearing) {
        // Idling 6 s moves the clock past the next 5 s request, so the fix below is the one the
        // app takes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setBearing(bearing);
        // The wall-clock time and elapsed-realtime stamps make the fix current to the app.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        settle(200);
    }

    private static void assertNoPrompt() {
        assertFalse(startedScreens().contains(PlayDialogActivity.class.getName()));
    }

    /** The screens started since last asked, the latest first. */
    private static List<String> startedScreens() {
        List<String> screens = new ArrayList<>();
        // Each call pops one started intent until none are left. Intents without a component are
        // skipped.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) screens.add(intent.getComponent().getClassName());
        }
        return screens;
    }

    private static void tapInDialog(int id) {
        // Taps the view with this id in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The map is on the task already: the prompt's intent reaches it as a new intent. */
    private static void toMap(OnlineMapActivity map) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The prompt must have started the map again, and Robolectric does not route that intent
        // to the open map, so it is passed on as a new intent.
        assertEquals(OnlineMapActivity.class.getName(), intent.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(map, intent);
        settle(200);
    }

    private void assertPlaying(OnlineMapActivity map, String file, String text) {
        // The expected source is built the same way tourMap registered it, so the equality check
        // can match.
        DataSource guide = DataSource.toDataSource(map, Uri.parse(new File(map.getFilesDir(), "hoho/en/101/" + file).getAbsolutePath()));
        List<DataSource> playing = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            if (player.isReallyPlaying() && player.getDataSource() != null) playing.add(player.getDataSource());
        }
        // Exactly one player may be playing a source. A null text skips the check of the on-screen
        // guide text.
        assertEquals(1, playing.size());
        assertEquals(guide, playing.get(0));
        if (text != null) assertEquals(text, ((TextView) map.findViewById(R.id.audioGuideText)).getText().toString());
    }

    private static GoogleMap googleMap(OnlineMapActivity map) {
        // getMapAsync answers through a callback; the one-slot array holds the map, since a lambda
        // cannot assign to a local variable.
        GoogleMap[] ready = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.map)).getMapAsync(googleMap -> ready[0] = googleMap);
        runUntil("map", () -> ready[0] != null);
        return ready[0];
    }

    /** The attraction's marker, tapped, then the direction button of its window. */
    private static DirectionActivity openDirections(OnlineMapActivity map, String attraction) {
        View filter = map.findViewById(R.id.filter_option_attraction);
        // Attraction markers show only while this filter is selected, so it is clicked only when
        // it is off.
        if (!filter.isSelected()) filter.performClick();
        GoogleMap googleMap = googleMap(map);
        // Iterates over a copy, because a marker click may change the map's markers.
        for (Marker marker : new ArrayList<>(googleMap.getMarkers())) {
            // Both the title and the tag type must match, so a marker of another type with the
            // same title is skipped.
            if (attraction.equals(marker.getTitle()) && "attraction".equals(((MarkerTag) marker.getTag()).getType())) {
                googleMap.performMarkerClick(marker);
            }
        }
        // The direction button of the open info window starts DirectionActivity.
        click(map, R.id.info_attraction_direction);
        return follow(DirectionActivity.class);
    }

    private static void pick(Activity activity, int list, String title) {
        ListView rows = activity.findViewById(list);
        runUntil(title + " listed", () -> {
            for (int i = 0; i < rows.getCount(); i++) {
                Object row = rows.getItemAtPosition(i);
                // History rows are matched by their address, and other rows by their own value,
                // such as a plain title string.
                if (title.equals(row instanceof LocationHistoryEntity ? ((LocationHistoryEntity) row).getLocAddress() : row)) {
                    // Clicks row i as the list's item i, with i as its id.
                    rows.performItemClick(rows.getChildAt(i), i, i);
                    return true;
                }
            }
            return false;
        });
    }

    /** Apply fetched the route; the map gets the result when directions close. */
    private static void routeTo(OnlineMapActivity map, DirectionActivity directions) {
        runUntil("route", directions::isFinishing);
        // Directions finish after fetching the route. The map gets the directions screen's result
        // code through the intent it started for a result.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent,
                shadowOf(directions).getResultCode(), null);
        settle(200);
    }

    private static List<Polyline> routes(OnlineMapActivity map) {
        List<Polyline> routes = new ArrayList<>();
        for (Polyline line : googleMap(map).getPolylines()) {
            // Only green lines count as routes, so other lines on the map are ignored.
            if (line.getColor() == android.graphics.Color.GREEN) routes.add(line);
        }
        return routes;
    }

    private static List<LatLng> assertRoute(OnlineMapActivity map, LatLng from, LatLng to) {
        List<Polyline> routes = routes(map);
        assertEquals(1, routes.size());
        List<LatLng> points = routes.get(0).getPoints();
        // Checks only the first and last points, each within 1e-5 degrees, so the path between
        // them is free to vary.
        assertEquals(from.latitude, points.get(0).latitude, 1e-5);
        assertEquals(from.longitude, points.get(0).longitude, 1e-5);
        assertEquals(to.latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(to.longitude, points.get(points.size() - 1).longitude, 1e-5);
        return points;
    }
}

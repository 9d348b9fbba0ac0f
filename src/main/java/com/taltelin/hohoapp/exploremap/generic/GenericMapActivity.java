/*
 * Runs a tour map screen that does not depend on any particular map engine. Concrete subclasses
 * supply the engine view through setMap, call onMapReady, forward clicks, and implement the
 * abstract place and remove methods, which draw the marker and polyline option lists this class
 * builds from local databases. onCreate wires up the widgets, databases, filter buttons and user.
 * The first time both onMapReady and onResume have happened, initialSetupOnFirstStartup attaches
 * the launched-tour helper and plots the selected layers, walking tours, bus routes and any saved
 * direction. Filter button selection states are persisted and decide which layers show and which
 * icon a clicked marker gets. Location and cart count arrive as sticky EventBus events.
 */
package com.taltelin.hohoapp.exploremap.generic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.taltelin.hohoapp.LoginActivity;
import com.taltelin.hohoapp.MainActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.SearchActivity;
import com.taltelin.hohoapp.WalkThroughActivity;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.commonasync.AddToWishListAsyncTask;
import com.taltelin.hohoapp.commonasync.GetNextBusDetailTask;
import com.taltelin.hohoapp.commonasync.ProgressAsyncTask;
import com.taltelin.hohoapp.commonasync.RemoveFromWishListTask;
import com.taltelin.hohoapp.database.AllAudioDB;
import com.taltelin.hohoapp.database.AllRoutesDB;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.StopsOperationsDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.database.WalkingRoutesDB;
import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.direction.DirectionActivity;
import com.taltelin.hohoapp.direction.DirectionGuideActivity;
import com.taltelin.hohoapp.exploremap.generic.helper.LaunchTourHelper;
import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.filter.FilterDialogFragment;
import com.taltelin.hohoapp.filter.RouteFilterDialogFragment;
import com.taltelin.hohoapp.filter.WalkingFilterDialogFragment;
import com.taltelin.hohoapp.model.AllAudioEntity;
import com.taltelin.hohoapp.model.AllRouteEntity;
import com.taltelin.hohoapp.model.AttractionEntity;
import com.taltelin.hohoapp.model.BusDetail;
import com.taltelin.hohoapp.model.NextBusDetailsEntity;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.StopsEntity;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.WalkingRouteEntity;
import com.taltelin.hohoapp.model.WishListEntityIn;
import com.taltelin.hohoapp.preferences.DirectionPreferences;
import com.taltelin.hohoapp.preferences.MapPlotPreferences;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericMapActivity extends AppCompatActivity {
    /**
     * Interval in milliseconds. onCreate replaces the 30000 default with the stored
     * TIMEINTERVALDATA value, read as seconds and multiplied by 1000. For example, a stored "45"
     * becomes 45000.
     */
    public int REMOVE_BUS_ICON_TIME = 30000;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each code
     * must stay distinct so that a result reaches the right branch.
     */
    private static final int REQUEST_CODE_DIRECTION = 101;
    private static final int REQUEST_CODE_SEARCH = 102;
    private static final int REQUEST_CODE_LOGIN = 103;
    private static final String TAG = GenericMapActivity.class.getSimpleName();
    private static final int REQUEST_CODE_TOUR_DETAILS = 104;
    /**
     * Read once in setupUser. Null means no signed-in user: the purchase and wish-list layers then
     * refuse to draw, and adding to the wish list leads to the login dialog instead.
     */
    protected String userId;
    /**
     * Persisted set of the selected main filter keys. The walking and bus-route selections use
     * separately named MapPlotPreferences instances ("alWalkingSelected" and "alRouteSelected").
     */
    private MapPlotPreferences filterPreferences;
    private FloatingActionsMenu filterOptionMenu;

    /**
     * Maps each filter key to its button. These keys are both the strings toggleFilterMarkersOnMap
     * switches on and the values saved in filterPreferences, so a new filter must use the same key
     * in all three places.
     */
    private final HashMap<String, FloatingActionButton> filterOptionList = new HashMap<>();

    private FloatingActionButton filterOptionDebug;
    private FloatingActionButton filterOptionPurchase;
    private FloatingActionButton filterOptionWishList;
    private FloatingActionButton filterOptionRestaurant;
    private FloatingActionButton filterOptionAttraction;
    private View rlcart;
    private TextView tvCartItemCount;
    private AttractionDB attractionDB;
    private PurchasedDB purchasedDB;
    protected WishListOperationsDB wishListOperationsDB;
    private StopsOperationsDB stopsOperationsDB;
    private WalkingRoutesDB walkingRoutesDB;
    private TourAttractionsDB tourAttractionsDb;
    private AllRoutesDB allRoutesDBDb;
    private AllAudioDB allAudioDB;
    /**
     * Last location received from the sticky EventBus event. It stays null until the first event
     * arrives, and info windows hide their distance text while it is null.
     */
    private Location currentLocation;
    /**
     * Set when a booking page is opened from an info window, so that onActivityResult can reopen
     * the same window. hideInfoWindow clears it.
     */
    private GenericMarkerOption visibleInfoWindowMarkerOption;
    /**
     * mapIsReady and activityResumed gate initialSetupOnFirstStartup. Whichever of onMapReady or
     * onResume comes second triggers it, and setupOnStartup makes it run only once per activity
     * instance.
     */
    private boolean mapIsReady = false;
    private boolean activityResumed = false;
    private boolean setupOnStartup = false;
    /**
     * Null until initialSetupOnFirstStartup calls setupLaunchTour. placeDebugMarkers and
     * showAllWalking check for null; handleLaunchedIntent, showWalkingTourInfoWindow and
     * stopLaunchedTour expect it to be set.
     */
    private LaunchTourHelper launchTourHelper;
    private TextView searchBarText;
    private ImageView searchBarBack;
    private SweetAlertDialog progressDialog;
    /**
     * Updated by the sticky cart event. The cart button opens the review page only while this is
     * above zero.
     */
    private int cartCount = 0;
    /**
     * Set when an intent carries both a launched tour id and a language. goBack then returns to
     * MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of doing a normal back step.
     */
    private boolean isFromPurchaseLaunchTourActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_map);
        // The interval preference is stored as text and counted in seconds. The default "30" keeps
        // 30 seconds, giving 30000 ms.
        if (!TextUtils.isEmpty(ApplicationPreferences.getValue(ConstantUtil.Prefrences.TIMEINTERVALDATA, "30", getApplicationContext())))
            REMOVE_BUS_ICON_TIME = Integer.parseInt(ApplicationPreferences.getValue(ConstantUtil.Prefrences.TIMEINTERVALDATA, "30", getApplicationContext())) * 1000;
        // Views must be looked up before init, because the listener and filter setup steps
        // dereference them.
        mappingWidget();
        init(savedInstanceState);
        // Opens the walkthrough screen on top of the map for as long as the WALKTHROUGHMAP flag
        // reads false.
        if (!ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.WALKTHROUGHMAP, this)) {
            startActivity(new Intent(GenericMapActivity.this, WalkThroughActivity.class));
        }
    }

    private void mappingWidget() {

        filterOptionMenu = findViewById(R.id.filter_option_menu);
        filterOptionDebug = findViewById(R.id.filter_option_debug);
        filterOptionPurchase = findViewById(R.id.filter_option_purchase);
        filterOptionWishList = findViewById(R.id.filter_option_wishlist);
        filterOptionRestaurant = findViewById(R.id.filter_option_restaurant);
        filterOptionAttraction = findViewById(R.id.filter_option_attraction);
        rlcart = findViewById(R.id.rlCart);
        searchBarBack = findViewById(R.id.search_bar_back);
        searchBarText = findViewById(R.id.search_bar_text);
        tvCartItemCount = findViewById(R.id.tvCartItemCount);
    }

    /**
     * The order matters: setupFilterOptions reads filterPreferences, which is created in
     * setupDatabaseHelper, so the database step must come first.
     */
    private void init(@Nullable Bundle savedInstanceState) {
        setupListeners();
        setupDatabaseHelper();
        setupFilterOptions();
        setupUser();
    }

    private void setupListeners() {
        // The cart needs a network connection and a non-empty cart. When both hold, TourDetails
        // opens with the review-order URL, built from the user id and the Android id. Otherwise an
        // error dialog explains which condition failed.
        rlcart.setOnClickListener(view -> {
            if (UDF.isOnline(GenericMapActivity.this)) {
                if (cartCount > 0) {
                    Intent intent = new Intent(GenericMapActivity.this, TourDetails.class);
                    intent.putExtra("reviewOrder", URLs.reviewOrderUrl + "?userid=" +
                            userId + "&deviceid=" + CommonParamsUtil.getAndroidId(GenericMapActivity.this));
                    startActivity(intent);
                } else
                    DialogUtil.getErrorDialog(GenericMapActivity.this, R.string.shopping_cart_empty).show();
            } else {
                DialogUtil.getErrorDialog(GenericMapActivity.this, R.string.internet_not_available).show();
            }
        });
        // The back arrow doubles as a clear button. While search text is present it clears the
        // search, and clearSearchResult swaps the icon back to the arrow. With no text it leaves
        // the screen through goBack.
        searchBarBack.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(searchBarText.getText())) {
                clearSearchResult();
            } else {
                goBack();
            }
        });
        findViewById(R.id.btnRouterFilter).setOnClickListener(view -> showRouteFilter());
        findViewById(R.id.btnWalkingFilter).setOnClickListener(view -> showWalkingFilter());
    }

    /**
     * Undoes what a search result set up in onActivityResult: the query text, the close icon and
     * the searched marker.
     */
    private void clearSearchResult() {
        searchBarText.setText(null);
        searchBarBack.setImageResource(R.drawable.back_map);
        removeSearchedMarker();
    }

    /**
     * All database helpers share the single database name returned by CommonParamsUtil, so they
     * all read the same store.
     */
    private void setupDatabaseHelper() {
        String databaseName = CommonParamsUtil.getDatabaseName(GenericMapActivity.this);
        attractionDB = new AttractionDB(GenericMapActivity.this, databaseName);
        wishListOperationsDB = new WishListOperationsDB(GenericMapActivity.this, databaseName);
        purchasedDB = new PurchasedDB(GenericMapActivity.this, databaseName);
        filterPreferences = new MapPlotPreferences();
        stopsOperationsDB = new StopsOperationsDB(GenericMapActivity.this, databaseName);
        walkingRoutesDB = new WalkingRoutesDB(GenericMapActivity.this, databaseName);
        tourAttractionsDb = new TourAttractionsDB(GenericMapActivity.this, databaseName);
        allRoutesDBDb = new AllRoutesDB(GenericMapActivity.this, databaseName);
        allAudioDB = new AllAudioDB(GenericMapActivity.this, databaseName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchedIntent(intent);
    }

    /**
     * There are two paths. An intent with both "launched.tour.id" and "launched.tour.language"
     * comes from the purchase flow and is handled here. Any other extras bundle goes to the
     * helper. Either way, launch mode is entered whenever the helper then reports a launched tour.
     */
    private void handleLaunchedIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String id = bundle.getString("launched.tour.id");
            String language = bundle.getString("launched.tour.language");

            //PROCESSING TOUR FROM PURCHASE
            if (id != null && language != null) {
                isFromPurchaseLaunchTourActivity = true;
                // Closes any running tour and redraws the walking layer before the new tour is
                // launched.
                stopLaunchedTour(null);
                if (walkingRoutesDB.contains(id))
                    new MapPlotPreferences("alWalkingSelected").addFilterOption(id, this);
                TourAttraction tourAttraction = tourAttractionsDb.selectDataById(id);
                // Only records whose type is "tour" are launched in the player. Any other
                // purchased item just makes sure the purchase layer is on.
                if (tourAttraction != null && "tour".equalsIgnoreCase(tourAttraction.getType())) {
                    launchTourHelper.launch(this, tourAttraction, language);
                } else if (!filterOptionPurchase.isSelected()) {
                    filterOptionPurchase.setSelected(true);
                    // Uses the non-user overload, so a signed-out user gets no login dialog here.
                    // The purchase case deselects the button again instead.
                    toggleFilterMarkersOnMap("purchase", true);
                }
            } else {
                launchTourHelper.handleBundle(bundle);
            }
        }
        if (launchTourHelper.isLaunched()) enterLaunchTourMode();
    }

    private void setupFilterOptions() {
        filterOptionList.put("debugmode", filterOptionDebug);
        filterOptionList.put("purchase", filterOptionPurchase);
        filterOptionList.put("wishList", filterOptionWishList);
        filterOptionList.put("restaurant", filterOptionRestaurant);
        filterOptionList.put("attraction", filterOptionAttraction);
        // This only restores each button's saved selection; no markers are drawn yet because the
        // map may not be ready. setupMapMarkers later reads these selection states.
        Set<String> alreadyChoosenFilters = filterPreferences.getFilterOptionSet(this);
        for (String filterType : filterOptionList.keySet()) {
            FloatingActionButton filterOptionButton = filterOptionList.get(filterType);
            filterOptionButton.setSelected(alreadyChoosenFilters.contains(filterType));
            // A click flips the selection, persists it, and then toggles the layer with
            // isTriggeredByUser set to true. That flag lets a signed-out user see the login
            // prompt.
            filterOptionButton.setOnClickListener(view -> {
                filterOptionButton.setSelected(!filterOptionButton.isSelected());
                if (filterOptionButton.isSelected()) {
                    filterPreferences.addFilterOption(filterType, GenericMapActivity.this);
                } else {
                    filterPreferences.removeFilterOption(filterType, GenericMapActivity.this);
                }
                toggleFilterMarkersOnMap(filterType, filterOptionButton.isSelected(), true);
            });
        }

        // Expanding the filter menu closes any open info window so the two never overlap.
        filterOptionMenu.setOnFloatingActionsMenuUpdateListener(
                new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        hideInfoWindow();
                    }

                    @Override
                    public void onMenuCollapsed() {
                    }
                });

        // The debug filter button shows only when the ADMIN preference equals "true", compared
        // without regard to case. The default is "false".
        if (ApplicationPreferences.getValue(ConstantUtil.Prefrences.ADMIN, "false", this).equalsIgnoreCase("true")) {
            filterOptionDebug.setVisibility(View.VISIBLE);
        } else {
            filterOptionDebug.setVisibility(View.GONE);
        }
    }

    private void setupUser() {
        userId = CommonParamsUtil.getUserId(this);
    }

    /**
     * This runs only from first-time setup, so a tour launched by the starting intent is processed
     * only after the map exists and the helper is created.
     */
    private void setupLaunchTour() {
        launchTourHelper = LaunchTourHelper.getInstance(this, (ViewGroup) findViewById(R.id.player_holder));
        handleLaunchedIntent(getIntent());
    }

    /**
     * Used for programmatic toggles, which never show the login dialog.
     */
    private void toggleFilterMarkersOnMap(@NonNull String filterType, boolean showMarkers) {
        toggleFilterMarkersOnMap(filterType, showMarkers, false);
    }

    /**
     * Without a ready map this returns and leaves button states alone; setupMapMarkers replays
     * them later. Every branch logs an analytics event, including the replays at startup.
     */
    private void toggleFilterMarkersOnMap(@NonNull String filterType, boolean showMarkers, boolean isTriggeredByUser) {
        if (!mapIsReady) {
            return;
        }
        switch (filterType) {
            case "purchase": {
                Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.PURCHASEACTION);
                if (showMarkers) {
                    // Purchase and wish-list markers need a user id. Without one the button is
                    // forced back to unselected, and only a user click also triggers the sign-in
                    // prompt.
                    if (userId == null) {
                        if (isTriggeredByUser) {
                            hideAllOpenedOptions();
                            showLoginDialog(R.string.first_sign_in_before_purchase, null);
                        }
                        filterOptionPurchase.setSelected(false);
                        break;
                    }
                    placePurchase();
                } else {
                    removePurchase();
                }
            }
            break;
            case "wishList": {
                Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.WISHLISTACTION);
                if (showMarkers) {
                    if (userId == null) {
                        if (isTriggeredByUser) {
                            hideAllOpenedOptions();
                            showLoginDialog(R.string.first_sign_in_before_wishlist, null);
                        }
                        filterOptionWishList.setSelected(false);
                        break;
                    }
                    placeWishList();
                } else {
                    removeWishList();
                }
            }
            break;
            case "restaurant": {
                Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.RESTAURANTACTION);
                if (showMarkers) {
                    placeRestaurants();
                } else {
                    removeRestaurants();
                }
            }
            break;
            case "attraction": {
                Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.ATTRACTIONACTION);
                // The attraction filter also drives the river-boat layer, so both are placed and
                // removed together.
                if (showMarkers) {
                    placeAttractions();
                    placeRiverBoat();
                } else {
                    removeAttraction();
                    removeRiverBoat();
                }
            }
            break;
            case "debugmode": {
                Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.DEBUGMODE);
                if (showMarkers) {
                    placeDebugMarkers();
                } else {
                    removeDebugMarkers();
                }
            }
            break;
            // Unknown keys only log an error; nothing on the map changes.
            default: {
                Log.e(TAG, "toggleFilterMarkers: No such filter type...");
            }
            break;
        }
    }

    /**
     * Engine-specific marker creation. The type of the returned object depends on the subclass.
     */
    protected abstract Object addMarkerToMap(@NonNull GenericMarkerOption markerOption);

    /**
     * Adds the engine's view so that it fills map_holder. Subclasses call this before onMapReady.
     */
    protected void setMap(@NonNull View map) {
        map.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) findViewById(R.id.map_holder)).addView(map, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Subclasses call this once the engine can accept markers. Setup starts here only if onResume
     * has already happened.
     */
    protected void onMapReady() {
        mapIsReady = true;
        if (activityResumed) initialSetupOnFirstStartup();
    }

    /**
     * The launch-tour helper is set up before the markers because showAllWalking and
     * placeDebugMarkers read the launched tour. The saved direction is drawn last. The initial
     * camera move to the LONDONLATLNG constant is not animated.
     */
    private void initialSetupOnFirstStartup() {
        if (!setupOnStartup) {
            setupOnStartup = true;
            moveToLocation(ConstantUtil.CONSTANT.LONDONLATLNG, false);
            setupLaunchTour();
            setupMapMarkers();
            placeDirection();
        }
    }

    /**
     * Replays each filter button's current state without user-triggered prompts. filterOptionList
     * is a HashMap, so the order in which layers are drawn is not fixed. Bus routes are drawn
     * asynchronously by drawRoute.
     */
    private void setupMapMarkers() {
        for (String filterType : filterOptionList.keySet()) {
            boolean isSelectedOption = filterOptionList.get(filterType).isSelected();
            toggleFilterMarkersOnMap(filterType, isSelectedOption);
        }
        placeAllWalking();
        drawRoute();
    }

    /**
     * A tap on empty map closes the filter menu or, if the menu is shut, the info window.
     */
    protected void onMapClick(@Nullable GenericLatLng latLng) {
        hideAllOpenedOptions();
    }

    protected void onMarkerClick(@NonNull GenericMarkerOption markerOption) {
        onMarkerClick(markerOption, true);
    }

    /**
     * Bus markers are native engine markers, so they use the engine's own info window instead of
     * the custom holder.
     */
    protected void onBusMarkerClick(@NonNull Marker marker) {
        showBusInfoWindow(marker);
    }

    /**
     * The selected-icon priority is purchase, then wish list, then the type's default. Purchase
     * and wish-list state count only while those filters are on, and only when
     * shouldCheckMarkerTag is true and the tag has an id. For example, a purchased attraction that
     * is also wished, with both filters on, gets ic_marker_purchase_selected.
     */
    protected void onMarkerClick(@NonNull GenericMarkerOption markerOption, boolean shouldCheckMarkerTag) {
        Log.d(TAG, "onMarkerClick: " + markerOption.toString());
        String type = markerOption.getType();
        MarkerTag markerTag = markerOption.getMarkerTag();
        boolean isSelected = false;
        boolean isInWishList = false;
        if (!shouldCheckMarkerTag || markerTag == null || markerTag.getId() == null) {
        } else {
            isSelected = filterOptionPurchase.isSelected() && purchasedDB.isPurchased(markerTag.getId(), userId);
            isInWishList = filterOptionWishList.isSelected() &&
                    wishListOperationsDB.selectDataFromData(markerTag.getId(), userId, markerTag.getType());
        }
        // The window is shown before placeSelectedMarker because showInfoWindow calls
        // hideInfoWindow, which removes the selected marker. Reversing the order would erase the
        // highlight. Types not listed here are ignored.
        switch (type) {
            case "attraction": {
                showAttractionInfoWindow(markerOption);
                if (isSelected) {
                    markerOption.icon(R.drawable.ic_marker_purchase_selected);
                } else if (isInWishList) {
                    markerOption.icon(R.drawable.ic_marker_wishlist_selected);
                } else {
                    markerOption.icon(R.drawable.ic_marker_attraction_selected);
                }
                placeSelectedMarker(markerOption);
            }
            break;
            case "restaurant": {
                showRestaurantInfoWindow(markerOption);
                if (isSelected) {
                    markerOption.icon(R.drawable.ic_marker_purchase_selected);
                } else if (isInWishList) {
                    markerOption.icon(R.drawable.ic_marker_wishlist_selected);
                } else {
                    markerOption.icon(R.drawable.ic_marker_restaurant_selected);
                }
                placeSelectedMarker(markerOption);
            }
            break;
            case "stop": {
                showStopInfoWindow(markerOption);
            }
            break;
            case "tour": {
                showWalkingTourInfoWindow(markerOption);
            }
            break;
            case "audio.trigger": {
                showDebugInfoWindow(markerOption);
            }
            break;
        }
    }

    /**
     * Closes the filter menu and the custom info window first, so that only the engine's window is
     * visible.
     */
    private void showBusInfoWindow(Marker markerOption) {
        closeFilterOptions();
        hideInfoWindow();
        markerOption.showInfoWindow();
    }

    /**
     * Shows the audio-trigger id, its coordinates, and the audio title when one is present. The
     * try block keeps the window showing even if reading the marker tag's URL throws, for example
     * when the tag is null.
     */
    private void showDebugInfoWindow(@NonNull GenericMarkerOption markerOption) {
        View infoWindowView = getLayoutInflater().inflate(R.layout.info_window_debug, null);
        ((TextView) infoWindowView.findViewById(R.id.info_debug_stop_id)).setText(markerOption.getId());
        TextView title = infoWindowView.findViewById(R.id.info_debug_audio_name);
        ((TextView) infoWindowView.findViewById(R.id.info_debug_stop_lat)).setText(String.valueOf(markerOption.getPosition().latitude));
        ((TextView) infoWindowView.findViewById(R.id.info_debug_stop_lng)).setText(String.valueOf(markerOption.getPosition().longitude));
        if (!TextUtils.isEmpty(markerOption.getTitle())) {
            title.setVisibility(View.VISIBLE);
            title.setText("Audio: " + markerOption.getTitle());
        }
        try {
            String videoUrl = markerOption.getMarkerTag().getUrl();
            TextView videoUrlTextView = (TextView) infoWindowView.findViewById(R.id.info_debug_video_url);

            if (!TextUtils.isEmpty(videoUrl)) {
                videoUrlTextView.setText("Video: " + videoUrl);
                videoUrlTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.e(TAG, "showDebugInfoWindow: ", ex);
        }
        showInfoWindow(infoWindowView);
    }

    /**
     * An empty result also deselects the button, so the UI does not claim a visible layer that has
     * no markers. The saved preference is left as it is.
     */
    private void placeAttractions() {
        List<GenericMarkerOption> attractionList = fetchAttractions();
        if (attractionList.size() > 0) {
            placeAttractions(attractionList);
        } else {
            filterOptionAttraction.setSelected(false);
        }
    }

    /**
     * River boats are found by the type text in the river_boat1 string resource. Items in the
     * user's wish list are skipped whatever the wish filter state, and so are entries missing a
     * coordinate. Unlike attractions, an empty result does not deselect the button.
     */
    private void placeRiverBoat() {
        String typeRiverBoat = getResources().getString(R.string.river_boat1);
        String videoUrl;
        ArrayList<AttractionEntity> riverBoatList = attractionDB.selectDataByType(typeRiverBoat);
        if (riverBoatList.size() > 0) {
            String title, lat, lng;
            List<GenericMarkerOption> riverBoatGenericMarkerList = new ArrayList<>(riverBoatList.size());
            for (int i = 0; i < riverBoatList.size(); i++) {
                AttractionEntity attractionEntity = riverBoatList.get(i);
                if (wishListOperationsDB.selectDataFromData(attractionEntity.getAttractionId(), userId, attractionEntity.getType())) {
                    continue;
                }
                lng = attractionEntity.getLongitude();
                lat = attractionEntity.getLattitude();
                title = attractionEntity.getTitle();
                videoUrl = attractionEntity.getBuyNow();

                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                    GenericMarkerOption riverBoatMarker = new GenericMarkerOption()
                            .id(attractionEntity.getAttractionId())
                            .type(attractionEntity.getType())
                            .title(title)
                            .position(new GenericLatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                            .icon(R.drawable.boat)
                            .markerTag(new MarkerTag(attractionEntity.getAttractionId(), attractionEntity.getType(), videoUrl));
                    riverBoatGenericMarkerList.add(riverBoatMarker);
                }
            }
            placeRiverBoat(riverBoatGenericMarkerList);
        }
    }

    private void placeRestaurants() {
        List<GenericMarkerOption> restaurantList = fetchRestaurants();
        if (restaurantList.size() > 0) {
            placeRestaurants(restaurantList);
        } else {
            filterOptionRestaurant.setSelected(false);
        }
    }

    /**
     * Items already drawn by a selected wish-list or purchase layer are left out, so the same
     * place never gets two markers. The buyNow value becomes the marker tag URL used by the
     * booking button.
     */
    @NonNull
    private List<GenericMarkerOption> fetchAttractions() {
        String markerDefaultAttraction = "attraction";
        String videoUrl;
        ArrayList<AttractionEntity> attractionList = attractionDB.selectDataByType(markerDefaultAttraction);
        List<GenericMarkerOption> attractionGenericMarkerList = new ArrayList<>(attractionList.size());
        for (int i = 0; i < attractionList.size(); i++) {
            AttractionEntity attractionEntity = attractionList.get(i);
            if ((filterOptionWishList.isSelected() && wishListOperationsDB.selectDataFromData(attractionEntity.getAttractionId(), userId, attractionEntity.getType())) || (filterOptionPurchase.isSelected() && purchasedDB.isPurchased(attractionEntity.getAttractionId(), userId))) {
                continue;
            }
            String title = attractionEntity.getTitle();
            String lng = attractionEntity.getLongitude();
            String lat = attractionEntity.getLattitude();
            videoUrl = attractionEntity.getBuyNow();

            // Entries with an empty latitude or longitude string are skipped instead of being
            // parsed.
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                GenericMarkerOption attractionMarker = new GenericMarkerOption()
                        .id(attractionEntity.getAttractionId())
                        .type(attractionEntity.getType())
                        .title(title)
                        .icon(R.drawable.ic_marker_attraction)
                        .position(new GenericLatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                        .markerTag(new MarkerTag(attractionEntity.getAttractionId(), attractionEntity.getType(), videoUrl));
                attractionGenericMarkerList.add(attractionMarker);
            }
        }
        return attractionGenericMarkerList;
    }

    /**
     * Works exactly like fetchAttractions, but for the "restaurant" type and restaurant icon:
     * wished or purchased items are excluded while those layers are on.
     */
    @NonNull
    private List<GenericMarkerOption> fetchRestaurants() {
        String restaurant = "restaurant";
        String videoUrl;
        ArrayList<AttractionEntity> restaurantList = attractionDB.selectDataByType(restaurant);
        List<GenericMarkerOption> restaurantGenericMarkerList = new ArrayList<>(restaurantList.size());
        for (int i = 0; i < restaurantList.size(); i++) {
            AttractionEntity attractionEntity = restaurantList.get(i);
            if ((filterOptionWishList.isSelected() && wishListOperationsDB.selectDataFromData(attractionEntity.getAttractionId(), userId, attractionEntity.getType())) || (filterOptionPurchase.isSelected() && purchasedDB.isPurchased(attractionEntity.getAttractionId(), userId))) {
                continue;
            }
            String title = attractionEntity.getTitle();
            String lng = attractionEntity.getLongitude();
            String lat = attractionEntity.getLattitude();
            videoUrl = attractionEntity.getBuyNow();

            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                GenericMarkerOption restaurantMarker = new GenericMarkerOption()
                        .id(attractionEntity.getAttractionId())
                        .title(title)
                        .type(attractionEntity.getType())
                        .icon(R.drawable.ic_marker_restaurant)
                        .position(new GenericLatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                        .markerTag(new MarkerTag(attractionEntity.getAttractionId(), attractionEntity.getType(), videoUrl));
                restaurantGenericMarkerList.add(restaurantMarker);
            }
        }
        return restaurantGenericMarkerList;
    }

    /**
     * Each wish id is resolved through selectToMap with the "tour" type, and ids with no matching
     * record are skipped. While the purchase layer is on, purchased items are dropped so the
     * purchase icon wins.
     */
    private void placeWishList() {
        if (userId == null) {
            return;
        }
        int wishList = R.drawable.ic_marker_wishlist;
        ArrayList<WishListEntityIn> wishListDataList = wishListOperationsDB.selectDataFromUid(userId);
        List<GenericMarkerOption> wishListGenericMarkerList = new ArrayList<>(wishListDataList.size());
        for (int i = 0; i < wishListDataList.size(); i++) {
            String videoUrl;
            AttractionEntity attractionEntity = attractionDB.selectToMap(wishListDataList.get(i).getWishId(), "tour");
            if (attractionEntity == null || (filterOptionPurchase.isSelected() && purchasedDB.isPurchased(attractionEntity.getAttractionId(), userId))) {
                continue;
            }
            String lng = attractionEntity.getLongitude();
            String lat = attractionEntity.getLattitude();
            videoUrl = attractionEntity.getBuyNow();
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                GenericMarkerOption wishListMarker = new GenericMarkerOption()
                        .id(attractionEntity.getAttractionId())
                        .position(new GenericLatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                        .title(attractionEntity.getTitle())
                        .description(attractionEntity.getDescription())
                        .type(attractionEntity.getType())
                        .icon(wishList)
                        .markerTag(new MarkerTag(attractionEntity.getAttractionId(), attractionEntity.getType(), videoUrl));
                wishListGenericMarkerList.add(wishListMarker);
            }
        }
        placeWishList(wishListGenericMarkerList);
    }

    /**
     * Reads the user's purchases with the "no" argument and resolves each product id with the tour
     * string resource. Unlike the other layers, nothing is excluded here, because purchase has top
     * priority.
     */
    private void placePurchase() {
        if (userId == null) {
            return;
        }
        int purchase = R.drawable.ic_marker_purchase;
        String videoUrl;
        ArrayList<PurchasedEntity> purchaseData = purchasedDB.selectDataByUser(userId, "no");
        List<GenericMarkerOption> purchaseMarkerList = new ArrayList<>(purchaseData.size());
        for (int i = 0; i < purchaseData.size(); i++) {
            AttractionEntity attractionEntity = attractionDB.selectToMap(purchaseData.get(i).getProductid(), getResources().getString(R.string.tour));
            if (attractionEntity == null) {
                continue;
            }
            String lng = attractionEntity.getLongitude();
            String lat = attractionEntity.getLattitude();
            videoUrl = attractionEntity.getBuyNow();
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                GenericMarkerOption purchaseMarker = new GenericMarkerOption()
                        .id(attractionEntity.getAttractionId())
                        .position(new GenericLatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                        .title(attractionEntity.getTitle())
                        .description(attractionEntity.getDescription())
                        .type(attractionEntity.getType())
                        .icon(purchase)
                        .markerTag(new MarkerTag(attractionEntity.getAttractionId(), attractionEntity.getType(), videoUrl));
                purchaseMarkerList.add(purchaseMarker);
            }
        }
        placePurchase(purchaseMarkerList);
    }

    protected abstract void placeAttractions(@NonNull List<GenericMarkerOption> attractionMarkerList);

    protected abstract void placeWishList(@NonNull List<GenericMarkerOption> wishListMarkerList);

    protected abstract void placePurchase(@NonNull List<GenericMarkerOption> purchaseMarkerList);

    protected abstract void placeRestaurants(@NonNull List<GenericMarkerOption> restaurantMarkerList);

    /**
     * Draws the marker for a search result. removeSearchedMarker takes it away again when the
     * search is cleared.
     */
    protected abstract void placeSearchedMarker(@NonNull GenericMarkerOption searchedTourMarker);

    /**
     * Draws the highlighted copy of a clicked marker. hideInfoWindow removes it through
     * removeSelectedMarker.
     */
    protected abstract void placeSelectedMarker(@NonNull GenericMarkerOption markerOption);

    /**
     * Receives the saved direction lists that placeDirection decodes from DirectionPreferences.
     */
    protected abstract void placeDirection(@NonNull List<GenericMarkerOption> directionMarkerList, @NonNull List<GenericPolylineOption> directionPolylineList);

    protected abstract void placeDebugMarkers(@NonNull List<GenericMarkerOption> debugMarkerList);

    protected abstract void placeWalkingTours(@NonNull List<GenericMarkerOption> walkingTourList, @NonNull List<GenericPolylineOption> walkingRouteList);

    /**
     * DrawBusRoute.onProgressUpdate calls both overloads on the UI thread, one stop marker or one
     * route polyline at a time.
     */
    protected abstract void placeBusRoutes(@NonNull GenericMarkerOption markerOption);

    protected abstract void placeBusRoutes(@NonNull GenericPolylineOption polylineOption);

    protected abstract void placeRiverBoat(@NonNull List<GenericMarkerOption> riverBoatMarkerList);

    /**
     * Receives the live bus positions built in showStopInfoWindow, after removeBusIcon has cleared
     * the previous set.
     */
    protected abstract void placeBusIconList(@NonNull List<GenericMarkerOption> busIconList);

    /**
     * Startup calls this with animate false. The one-argument overload at the end of the class
     * passes true.
     */
    protected abstract void moveToLocation(@NonNull GenericLatLng latLng, boolean animate);

    /**
     * Called on each location event once the map is ready. The marker's type is
     * "current.location".
     */
    protected abstract void showCurrentLocation(@NonNull GenericMarkerOption currentLocationMarker);

    protected abstract void removeSearchedMarker();

    protected abstract void removeSelectedMarker();

    protected abstract void removeDebugMarkers();

    public abstract void removeDirection();

    public abstract void removeWishList();

    public abstract void removePurchase();

    public abstract void removeAttraction();

    public abstract void removeRiverBoat();

    public abstract void removeRestaurants();

    public abstract void removeWalkingTours();

    public abstract void removeBusRoutes();

    public abstract void removeBusIcon();


    /**
     * The attraction record is looked up by the marker's trimmed title, not its id, so marker
     * titles must match the stored titles. The favourite box reflects the user's wish list even
     * when the wish filter is off.
     */
    private void showAttractionInfoWindow(@NonNull final GenericMarkerOption markerOption) {
        View infoWindowView = getLayoutInflater().inflate(R.layout.info_window_attraction, null);

        final AttractionEntity attraction = attractionDB.SelectFromTitle(markerOption.getTitle().trim());
        TextView title = (TextView) infoWindowView.findViewById(R.id.info_attraction_name);
        title.setText(attraction.getTitle());
        final CheckBox favorite = (CheckBox) infoWindowView.findViewById(R.id.info_attraction_favourite);
        boolean isInFavorite = wishListOperationsDB.selectDataFromData(attraction.getAttractionId(), userId, attraction.getType());
        favorite.setChecked(isInFavorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // The click has already flipped the checkbox, so isChecked is the state the user
                // asked for. When offline, the flip is undone and nothing is sent.
                if (view instanceof CompoundButton) {
                    final CompoundButton cbAttractionFavourite = (CompoundButton) view;
                    if (UDF.isOnline(GenericMapActivity.this)) {
                    } else {
                        DialogUtil.getErrorDialog(GenericMapActivity.this, R.string.internet_not_available).show();
                        cbAttractionFavourite.setChecked(!cbAttractionFavourite.isChecked());
                        return;
                    }
                    if (cbAttractionFavourite.isChecked()) {
                        if (userId != null) {
                            // Adds in the background. A returned id above zero means success; in
                            // that case the wish layer is refreshed and, if it is visible, the
                            // highlight is redrawn with the wish-list icon. Any other result shows
                            // an error and unchecks the box.
                            new AddToWishListAsyncTask(GenericMapActivity.this, markerOption.getId(), markerOption.getType()) {
                                @Override
                                protected void onPostExecute(Long newId) {
                                    super.onPostExecute(newId);
                                    if (newId > 0) {
                                        cbAttractionFavourite.setChecked(true);
                                        if (filterOptionWishList.isSelected()) {
                                            toggleFilterMarkersOnMap("wishList", true);
                                            placeSelectedMarker(markerOption.icon(R.drawable.ic_marker_wishlist_selected));
                                        }
                                    } else {
                                        DialogUtil.getDialog(GenericMapActivity.this, R.string.error).show();
                                        cbAttractionFavourite.setChecked(false);
                                    }

                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // When no user is signed in, the item id and type go to LoginActivity
                            // as extras. The box is unchecked because nothing was saved.
                            Bundle extras = new Bundle();
                            extras.putString(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_ID, markerOption.getId());
                            extras.putString(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_TYPE, markerOption.getType());
                            showLoginDialog(R.string.first_sign_in_before_wishlist, extras);
                            cbAttractionFavourite.setChecked(false);
                        }
                    } else {
                        // Removes in the background. A positive row count means success; any other
                        // count shows an error and re-checks the box.
                        new RemoveFromWishListTask(GenericMapActivity.this, markerOption.getId(), markerOption.getType()) {
                            @Override
                            protected void onPostExecute(Long numberOfRowsEffected) {
                                super.onPostExecute(numberOfRowsEffected);
                                if (numberOfRowsEffected > 0) {
                                    cbAttractionFavourite.setChecked(false);
                                    if (filterOptionWishList.isSelected()) {
                                        toggleFilterMarkersOnMap("wishList", true);
                                        // Once removed from the wish list, the item falls back to
                                        // its own layer. If that layer is off, the item no longer
                                        // has a marker, so the highlight and the window are
                                        // closed.
                                        switch (markerOption.getType()) {
                                            case "attraction": {
                                                if (filterOptionAttraction.isSelected()) {
                                                    placeSelectedMarker(markerOption.icon(R.drawable.ic_marker_attraction_selected));
                                                } else {
                                                    removeSelectedMarker();
                                                    hideInfoWindow();
                                                }
                                            }
                                            break;
                                            case "restaurant": {
                                                if (filterOptionRestaurant.isSelected()) {
                                                    placeSelectedMarker(markerOption.icon(R.drawable.ic_marker_restaurant_selected));
                                                } else {
                                                    removeSelectedMarker();
                                                    hideInfoWindow();
                                                }
                                            }
                                            break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    DialogUtil.getDialog(GenericMapActivity.this, R.string.error).show();
                                    cbAttractionFavourite.setChecked(true);
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        ImageView imageView = (ImageView) infoWindowView.findViewById(R.id.info_attraction_image);
        // The square image is loaded with the attraction id passed alongside its URL.
        UDF.loadWithPiccasoSquareJpg(GenericMapActivity.this, attraction.getSquareImage(), attraction.getAttractionId(), imageView);

        TextView distance = (TextView) infoWindowView.findViewById(R.id.info_attraction_distance);
        // Straight-line distance, rounded to whole metres; for example 1234.6 shows as "1235m". It
        // stays hidden until a location and a position are known.
        if (currentLocation != null && markerOption.getPosition() != null) {
            distance.setText(String.format("%dm", Math.round(UDF.distanceInMeter(GenericMapHelper.generateGenericLatLng(currentLocation), markerOption.getPosition()))));
        } else {
            distance.setVisibility(View.INVISIBLE);
        }
        View getDirection = infoWindowView.findViewById(R.id.info_attraction_direction);
        // Directions are offered only in the online map subclass. Other subclasses hide the
        // button.
        if (this instanceof OnlineMapActivity) {
            getDirection.setOnClickListener(view -> openDirectionActivity(markerOption));
        } else {
            getDirection.setVisibility(View.GONE);
        }
        View reserve = infoWindowView.findViewById(R.id.info_attraction_book_now);
        // Tapping the title behaves like the booking button.
        title.setOnClickListener(v -> reserve.performClick());
        reserve.setOnClickListener(view -> {
            String url;
            if (UDF.isOnline(GenericMapActivity.this)) {
                Intent intent = new Intent(GenericMapActivity.this, TourDetails.class);
                MarkerTag markerTag = markerOption.getMarkerTag();
                // The marker tag URL is used when present, otherwise a fixed fallback. The user
                // id, currency, language and device id are then appended as "&"-joined parameters.
                url = markerTag != null ? markerTag.getUrl() : "";
                if (TextUtils.isEmpty(url))
                    url = "http://tickets.example/";

                url = url + "&userid=" + userId + "&currency=" + CommonParamsUtil.getCurrency(GenericMapActivity.this) +
                        "&language=" + CommonParamsUtil.getLanguage(GenericMapActivity.this) +
                        "&deviceid=" + CommonParamsUtil.getAndroidId(GenericMapActivity.this);
                intent.putExtra(ConstantUtil.INTENT.BUYNOW, url);
                intent.putExtra(ConstantUtil.INTENT.BUYNOW_ID, attraction.getAttractionId());
                startActivityForResult(intent, REQUEST_CODE_TOUR_DETAILS);
                // Remembered after launching, so that onActivityResult can reopen this window when
                // the booking page returns.
                GenericMapActivity.this.visibleInfoWindowMarkerOption = markerOption;
            } else {
                DialogUtil.getErrorDialog(GenericMapActivity.this, R.string.internet_not_available).show();
            }
        });
        showInfoWindow(infoWindowView);
    }

    /**
     * Like the attraction window, but without a favourite box. The restaurant record is looked up
     * by trimmed title.
     */
    private void showRestaurantInfoWindow(@NonNull GenericMarkerOption markerOption) {
        final View infoWindowView = getLayoutInflater().inflate(R.layout.info_window_restaurant, null);
        final AttractionEntity restaurantInfoWrapper = attractionDB.SelectFromTitle(markerOption.getTitle().trim());
        TextView title = (TextView) infoWindowView.findViewById(R.id.info_restaurant_name);
        title.setText(restaurantInfoWrapper.getTitle());
        ImageView imageView = (ImageView) infoWindowView.findViewById(R.id.info_restaurant_image);
        UDF.loadWithPiccasoSquareJpg(GenericMapActivity.this, restaurantInfoWrapper.getSquareImage(), restaurantInfoWrapper.getAttractionId(), imageView);

        TextView distance = (TextView) infoWindowView.findViewById(R.id.info_restaurant_distance);
        if (currentLocation != null && markerOption.getPosition() != null) {
            distance.setText(String.format("%dm", Math.round(UDF.distanceInMeter(GenericMapHelper.generateGenericLatLng(currentLocation), markerOption.getPosition()))));
        } else {
            distance.setVisibility(View.INVISIBLE);
        }
        ImageView getDirection = (ImageView) infoWindowView.findViewById(R.id.info_restaurant_direction);
        if (this instanceof OnlineMapActivity) {
            getDirection.setOnClickListener(view -> openDirectionActivity(markerOption));
        } else {
            getDirection.setVisibility(View.GONE);
        }

        View reserve = infoWindowView.findViewById(R.id.info_restaurant_reserve);
        title.setOnClickListener(v -> reserve.performClick());
        reserve.setOnClickListener(view -> {
            String url;
            if (UDF.isOnline(GenericMapActivity.this)) {
                Intent intent = new Intent(GenericMapActivity.this, TourDetails.class);
                MarkerTag markerTag = markerOption.getMarkerTag();
                // Restaurant booking URLs are built by RequestUtil.prepareRestaurantUrl, not by
                // appending parameters here. A null marker tag gives an empty URL.
                url = markerTag != null ? RequestUtil.prepareRestaurantUrl(markerTag.getUrl(), this) : "";
                intent.putExtra(ConstantUtil.INTENT.BUYNOW, url);
                intent.putExtra(ConstantUtil.INTENT.BUYNOW_ID, restaurantInfoWrapper.getAttractionId());
                startActivityForResult(intent, REQUEST_CODE_TOUR_DETAILS);
                GenericMapActivity.this.visibleInfoWindowMarkerOption = markerOption;
            } else {
                DialogUtil.getErrorDialog(GenericMapActivity.this, R.string.internet_not_available).show();
            }
        });
        showInfoWindow(infoWindowView);
    }

    /**
     * The stop is looked up by title, and no window opens when none matches. The window is shown
     * at once; the next-bus task fills in its text later.
     */
    @SuppressLint("StaticFieldLeak")
    private void showStopInfoWindow(@NonNull GenericMarkerOption markerOption) {
        StopsEntity stopEntity = stopsOperationsDB.selectDataFromTitle(markerOption.getTitle());
        if (stopEntity == null) return;
        final View infoWindowView = getLayoutInflater().inflate(R.layout.info_window_stop, null);
        ((TextView) infoWindowView.findViewById(R.id.info_bus_stop_id)).setText(stopEntity.getStopNumber());
        ((TextView) infoWindowView.findViewById(R.id.info_stop_name)).setText(stopEntity.getTitle());
        final TextView busTime = infoWindowView.findViewById(R.id.info_bus_time);
        final View staticBusStopMessage = infoWindowView.findViewById(R.id.static_busstop_message);
        // The next-bus request runs in the background. On the UI thread the result replaces the
        // old bus icons, fills the time text and hides the static message.
        new GetNextBusDetailTask(CommonParamsUtil.getLanguage(GenericMapActivity.this), stopEntity.getId(), GenericMapActivity.this) {
            @Override
            protected void onPostExecute(@Nullable NextBusDetailsEntity nextBusDetailsEntity) {
                super.onPostExecute(nextBusDetailsEntity);
                // Old bus icons are cleared on every result, including a null one, so icons from a
                // previously tapped stop do not stay on the map.
                removeBusIcon();
                if (nextBusDetailsEntity != null) {
                    String buseDetailsHTML = "";
                    // The bus types that are not empty are joined with "<br/>". For example, the
                    // types "A", "" and "B" give "A<br/>B", which Html.fromHtml turns into two
                    // lines.
                    if (nextBusDetailsEntity.getAlBusDetails().size() > 0) {
                        ArrayList<BusDetail> busDetailsEntityArrayList = nextBusDetailsEntity.getAlBusDetails();
                        for (int i = 0; i < busDetailsEntityArrayList.size(); i++) {
                            if (!TextUtils.isEmpty(busDetailsEntityArrayList.get(i).getType())) {
                                if (!TextUtils.isEmpty(buseDetailsHTML)) {
                                    buseDetailsHTML = buseDetailsHTML + "<br/>";
                                }
                                buseDetailsHTML = buseDetailsHTML + busDetailsEntityArrayList.get(i).getType();
                            }
                        }

                        if (busDetailsEntityArrayList.size() > 0) {
                            List<GenericMarkerOption> busMarkerList = new ArrayList<>();

                            for (BusDetail busDetailsEntity : busDetailsEntityArrayList) {
                                // A live bus gets a marker only if its bus type maps to a known
                                // route, whose stored image becomes the icon, and only if both
                                // coordinates are present. The display message, when there is one,
                                // becomes both snippet and description.
                                AllRouteEntity sqlMapLocationDataEntity = allRoutesDBDb.selectDataByBusTypeList(busDetailsEntity.getBusType());
                                if (sqlMapLocationDataEntity != null) {
                                    if (!TextUtils.isEmpty(busDetailsEntity.getLatitude()) && !TextUtils.isEmpty(busDetailsEntity.getLongitude())) {
                                        if (!TextUtils.isEmpty(busDetailsEntity.getDisplayMsg())) {
                                            GenericMarkerOption busMarker = new GenericMarkerOption()
                                                    .id(busDetailsEntity.getId())
                                                    .type("bus")
                                                    .title(getResources().getString(R.string.bus) + " :: " + busDetailsEntity.getId())
                                                    .icon(UDF.loadBusImageFromStoragePNG(sqlMapLocationDataEntity.getId(), context))
                                                    .snippet(busDetailsEntity.getDisplayMsg())
                                                    .description(busDetailsEntity.getDisplayMsg())
                                                    .position(new GenericLatLng(Double.parseDouble(busDetailsEntity.getLatitude()), Double.parseDouble(busDetailsEntity.getLongitude())))
                                                    .markerTag(new MarkerTag(busDetailsEntity.getId(), "bus", ""));
                                            busMarkerList.add(busMarker);
                                        } else {
                                            GenericMarkerOption busMarker = new GenericMarkerOption()
                                                    .id(busDetailsEntity.getId())
                                                    .type("bus")
                                                    .title(getResources().getString(R.string.bus) + " :: " + busDetailsEntity.getId())
                                                    .icon(UDF.loadBusImageFromStoragePNG(sqlMapLocationDataEntity.getId(), context))
                                                    .position(new GenericLatLng(Double.parseDouble(busDetailsEntity.getLatitude()), Double.parseDouble(busDetailsEntity.getLongitude())))
                                                    .markerTag(new MarkerTag(busDetailsEntity.getId(), "bus", ""));
                                            busMarkerList.add(busMarker);
                                        }
                                    }
                                }
                            }
                            placeBusIconList(busMarkerList);
                        }
                    } else {
                        // With no buses listed, the server message is shown if there is one;
                        // otherwise the time line is hidden.
                        if (!TextUtils.isEmpty(nextBusDetailsEntity.getMessage())) {
                            buseDetailsHTML = nextBusDetailsEntity.getMessage();
                        } else {
                            busTime.setVisibility(View.GONE);
                        }
                    }
                    busTime.setText(Html.fromHtml(buseDetailsHTML));
                } else {
                    busTime.setVisibility(View.GONE);
                }
                staticBusStopMessage.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ImageView getDirection = (ImageView) infoWindowView.findViewById(R.id.info_bus_stop_direction);
        if (this instanceof OnlineMapActivity) {
            getDirection.setOnClickListener(view -> openDirectionActivity(markerOption));
        } else {
            getDirection.setVisibility(View.GONE);
        }
        showInfoWindow(infoWindowView);
    }

    /**
     * The tour record is looked up by trimmed title. isPurchased is checked whatever the purchase
     * filter state, so the book button can become a launch button. The favourite box works as in
     * the attraction window.
     */
    private void showWalkingTourInfoWindow(@NonNull GenericMarkerOption markerOption) {
        View infoWindowView = getLayoutInflater().inflate(R.layout.info_window_tour, null);
        final AttractionEntity attractionEntity = attractionDB.SelectFromTitle(markerOption.getTitle().trim());
        TextView title = (TextView) infoWindowView.findViewById(R.id.info_tour_name);
        title.setText(attractionEntity.getTitle());
        final CheckBox favorite = (CheckBox) infoWindowView.findViewById(R.id.info_tour_favourite);
        boolean isInFavorite = wishListOperationsDB.selectDataFromData(attractionEntity.getAttractionId(), userId, attractionEntity.getType());
        boolean isPurchased = purchasedDB.isPurchased(attractionEntity.getAttractionId(), userId);
        favorite.setChecked(isInFavorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                if (view instanceof CompoundButton) {
                    final CompoundButton cbAttractionFavourite = (CompoundButton) view;
                    if (UDF.isOnline(GenericMapActivity.this)) {
                    } else {
                        DialogUtil.getErrorDialog(GenericMapActivity.this, R.string.internet_not_available).show();
                        cbAttractionFavourite.setChecked(!cbAttractionFavourite.isChecked());
                        return;
                    }
                    if (cbAttractionFavourite.isChecked()) {
                        if (userId != null) {
                            new AddToWishListAsyncTask(GenericMapActivity.this, markerOption.getId(), markerOption.getType()) {
                                @Override
                                protected void onPostExecute(Long newId) {
                                    super.onPostExecute(newId);
                                    if (newId > 0) {
                                        cbAttractionFavourite.setChecked(true);
                                        if (filterOptionWishList.isSelected()) {
                                            toggleFilterMarkersOnMap("wishList", true);
                                            placeSelectedMarker(markerOption.icon(R.drawable.ic_marker_wishlist_selected));
                                        }
                                    } else {
                                        DialogUtil.getDialog(GenericMapActivity.this, R.string.error).show();
                                        cbAttractionFavourite.setChecked(false);
                                    }

                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Bundle extras = new Bundle();
                            extras.putString(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_ID, markerOption.getId());
                            extras.putString(ConstantUtil.INTENT.EXTRA_ADD_TO_WISH_LIST_TYPE, markerOption.getType());
                            showLoginDialog(R.string.first_sign_in_before_wishlist, extras);
                            cbAttractionFavourite.setChecked(false);
                        }
                    } else {
                        new RemoveFromWishListTask(GenericMapActivity.this, markerOption.getId(), markerOption.getType()) {
                            @Override
                            protected void onPostExecute(Long numberOfRowsEffected) {
                                super.onPostExecute(numberOfRowsEffected);
                                if (numberOfRowsEffected > 0) {
                                    cbAttractionFavourite.setChecked(false);
                                    if (filterOptionWishList.isSelected()) {
                                        toggleFilterMarkersOnMap("wishList", true);
                                        // Unlike the attraction window, the highlight here is
                                        // redrawn without checking whether the item's own layer is
                                        // on.
                                        switch (markerOption.getType()) {
                                            case "attraction": {
                                                placeSelectedMarker(markerOption.icon(R.drawable.ic_marker_attraction_selected));
                                            }
                                            break;
                                            case "restaurant": {
                                                placeSelectedMarker(markerOption.icon(R.drawable.ic_marker_restaurant_selected));
                                            }
                                            break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    DialogUtil.getDialog(GenericMapActivity.this, R.string.error).show();
                                    cbAttractionFavourite.setChecked(true);
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        ImageView imageView = (ImageView) infoWindowView.findViewById(R.id.info_tour_image);
        UDF.loadWithPiccasoSquareJpg(GenericMapActivity.this, attractionEntity.getSquareImage(), attractionEntity.getAttractionId(), imageView);
        TextView distance = (TextView) infoWindowView.findViewById(R.id.info_tour_distance);
        // Tour windows never show a distance.
        distance.setVisibility(View.INVISIBLE);
        Button book = (Button) infoWindowView.findViewById(R.id.info_tour_book_now);
        TourAttraction launchedTour = launchTourHelper.getLaunchedTour();
        // The booking button is hidden for the tour that is currently running.
        if (launchedTour != null && launchedTour.getId().equalsIgnoreCase(attractionEntity.getAttractionId())) {
            book.setVisibility(View.GONE);
        } else {
            title.setOnClickListener(v -> book.performClick());
            book.setVisibility(View.VISIBLE);
            // A purchased tour offers "launch tour", which opens MyPurchaseActivity with the tour
            // id instead of a booking page.
            if (isPurchased) {
                book.setText(R.string.launch_tour);
                book.setOnClickListener(v -> {
                    startActivity(new Intent(GenericMapActivity.this, MyPurchaseActivity.class)
                            .putExtra("extra.purchase.launch.tour.id", attractionEntity.getAttractionId()));
                });
            } else {
                book.setOnClickListener(view -> {
                    String url;
                    if (UDF.isOnline(GenericMapActivity.this)) {
                        Intent intent = new Intent(GenericMapActivity.this, TourDetails.class);
                        MarkerTag markerTag = markerOption.getMarkerTag();
                        url = markerTag != null ? markerTag.getUrl() : "";
                        if (TextUtils.isEmpty(url))
                            url = "http://tickets.example/";
                        url = url + "&userid=" + userId + "&currency=" + CommonParamsUtil.getCurrency(GenericMapActivity.this) +
                                "&language=" + CommonParamsUtil.getLanguage(GenericMapActivity.this) +
                                "&deviceid=" + CommonParamsUtil.getAndroidId(GenericMapActivity.this);
                        intent.putExtra(ConstantUtil.INTENT.BUYNOW, url);
                        intent.putExtra(ConstantUtil.INTENT.BUYNOW_ID, attractionEntity.getAttractionId());
                        startActivityForResult(intent, REQUEST_CODE_TOUR_DETAILS);
                        GenericMapActivity.this.visibleInfoWindowMarkerOption = markerOption;
                    } else {
                        DialogUtil.getErrorDialog(GenericMapActivity.this, R.string.internet_not_available).show();
                    }
                });
            }
        }
        showInfoWindow(infoWindowView);
    }

    /**
     * Confirming opens LoginActivity with any extras and finishes this map, so the map is built
     * afresh after sign-in. Cancelling just dismisses the dialog.
     */
    private void showLoginDialog(@StringRes int messageResourceId, @Nullable final Bundle bundle) {
        DialogUtil.getDialog(GenericMapActivity.this, messageResourceId, dialog -> {
            dialog.dismiss();
            Intent loginActivityIntent = new Intent(GenericMapActivity.this, LoginActivity.class);
            if (bundle != null) loginActivityIntent.putExtras(bundle);
            startActivity(loginActivityIntent);
            finish();
        }, Dialog::dismiss).show();
    }

    /**
     * Only the online subclass can route. The others show an out-of-vicinity message, and an
     * online map without network shows a connectivity dialog.
     */
    private void openDirectionActivity(@NonNull GenericMarkerOption markerOption) {
        hideAllOpenedOptions();
        if (this instanceof OnlineMapActivity) {
            if (UDF.isOnline(GenericMapActivity.this)) {
                startActivityForResult(new Intent(GenericMapActivity.this, DirectionActivity.class)
                        .putExtra("extra.attraction.id", markerOption.getId())
                        .putExtra("extra.attraction.title", markerOption.getTitle())
                        .putExtra("extra.attraction.position",
                                markerOption.getPosition()), REQUEST_CODE_DIRECTION);
            } else {
                DialogUtil.getDialog(GenericMapActivity.this, R.string.internet_not_available).show();
            }
        } else {
            DialogUtil.getDialog(GenericMapActivity.this, R.string.outofvicinity).show();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space, so nothing shifts while search is open.
     */
    private void setControlButtonVisible(boolean shouldVisible) {
        filterOptionMenu.setVisibility(shouldVisible ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.header_view_2).setVisibility(shouldVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // DirectionActivity returns RESULT_OK after it has saved a route, so the saved route
            // is read and drawn again.
            case REQUEST_CODE_DIRECTION: {
                if (resultCode == RESULT_OK) {
                    placeDirection();
                }
            }
            break;
            case REQUEST_CODE_SEARCH: {
                // Controls come back and the wish layer is refreshed whatever the search result
                // was. A cancelled search leaves the previous search marker and text in place.
                setControlButtonVisible(true);
                toggleFilterMarkersOnMap("wishList", filterOptionWishList.isSelected());
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Search results come back as a serialized AttractionEntity. A result
                        // without one clears the current search instead.
                        AttractionEntity tourAttraction = (AttractionEntity) bundle.getSerializable("selected_tour_attraction");
                        if (tourAttraction != null) {
                            String query = bundle.getString("extra.search.query");
                            searchBarText.setText(query);
                            searchBarBack.setImageResource(R.drawable.ic_close_black);
                            boolean isSelectedFavourite = false;
                            GenericMarkerOption searchedTourMarker = new GenericMarkerOption()
                                    .id(tourAttraction.getAttractionId())
                                    .type(tourAttraction.getType())
                                    .title(tourAttraction.getTitle())
                                    .position(new GenericLatLng(Double.parseDouble(tourAttraction.getLattitude()), Double.parseDouble(tourAttraction.getLongitude())))
                                    .markerTag(new MarkerTag(tourAttraction.getAttractionId(), tourAttraction.getType(), tourAttraction.getBuyNow()));
                            // The search icon follows the same priority as a click: purchase, then
                            // favourite, then the type. Purchase and favourite count only while
                            // their filters are on.
                            boolean isSelectedPurchased = filterOptionPurchase.isSelected() &&
                                    purchasedDB.isPurchased(tourAttraction.getAttractionId(), userId);
                            if (filterOptionWishList.isSelected() &&
                                    wishListOperationsDB.selectDataFromData(tourAttraction.getAttractionId(), userId, tourAttraction.getType())) {
                                isSelectedFavourite = true;
                            }
                            if (isSelectedPurchased) {
                                searchedTourMarker.icon(R.drawable.ic_marker_search_purchase);
                            } else if (isSelectedFavourite) {
                                searchedTourMarker.icon(R.drawable.ic_marker_search_favourite);
                            } else {
                                // Types other than attraction and restaurant keep the marker's
                                // default icon.
                                switch (tourAttraction.getType()) {
                                    case "attraction": {
                                        searchedTourMarker.icon(R.drawable.ic_marker_search_attraction);
                                    }
                                    break;
                                    case "restaurant": {
                                        searchedTourMarker.icon(R.drawable.ic_marker_search_restaurant);
                                    }
                                    break;
                                }
                            }
                            if (searchedTourMarker != null) {
                                // The searched marker is placed, opened as if clicked, and then
                                // the camera animates to it.
                                placeSearchedMarker(searchedTourMarker);
                                onMarkerClick(searchedTourMarker, true);
                                moveToLocation(searchedTourMarker.getPosition());
                            }
                        } else {
                            clearSearchResult();
                        }
                    } else {
                        clearSearchResult();
                    }
                }
            }
            break;
            case REQUEST_CODE_TOUR_DETAILS: {
                // The wish list may have changed on the booking page, so that layer is redrawn and
                // the window that launched the page is reopened.
                toggleFilterMarkersOnMap("wishList", filterOptionWishList.isSelected());
                if (this.visibleInfoWindowMarkerOption != null) {
                    onMarkerClick(this.visibleInfoWindowMarkerOption);
                }
            }
            break;
        }
    }

    /**
     * The direction is stored as two JSON strings in DirectionPreferences. Both must decode to
     * lists for it to be drawn; otherwise the reset button is hidden. Any exception, such as
     * malformed JSON, is only printed and leaves the reset button unchanged.
     */
    private void placeDirection() {
        try {
            Gson gson = new Gson();
            //read directionMarkerOptionList
            List<GenericMarkerOption> directionMarkerOptionList = gson
                    .fromJson(
                            DirectionPreferences.getMarkerOptionString(this),
                            new TypeToken<List<GenericMarkerOption>>() {
                            }.getType()
                    );
            //read directionPolylineOptionList
            List<GenericPolylineOption> directionPolylineOptionList = gson
                    .fromJson(
                            DirectionPreferences.getPolylineOptionsString(this),
                            new TypeToken<List<GenericPolylineOption>>() {
                            }.getType()
                    );
            if (directionMarkerOptionList != null && directionPolylineOptionList != null) {
                // The direction guide screen opens each time a route is drawn while the
                // DIRECTIONGUIDEMAP flag reads false.
                if (!ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.DIRECTIONGUIDEMAP, this)) {
                    startActivity(new Intent(this, DirectionGuideActivity.class));
                }
                placeDirection(directionMarkerOptionList, directionPolylineOptionList);
                findViewById(R.id.reset_direction).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.reset_direction).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one custom window exists at a time: hideInfoWindow empties the holder first. It also
     * clears the selected marker and visibleInfoWindowMarkerOption, which is why callers set or
     * place those after showing the window.
     */
    private void showInfoWindow(@NonNull View view) {
        closeFilterOptions();
        hideInfoWindow();
        ViewGroup infoWindowHolder = (ViewGroup) findViewById(R.id.info_window_holder);
        infoWindowHolder.setVisibility(View.VISIBLE);
        // Stop windows are recognised by their ll_info_window_stop view and get a translucent
        // white card; all others get solid white.
        if (view.findViewById(R.id.ll_info_window_stop) != null) {
            ((CardView) infoWindowHolder).setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_white));
        } else {
            ((CardView) infoWindowHolder).setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        }
        infoWindowHolder.addView(view);
    }

    /**
     * Returns true only when a window was actually open, which lets the back button close the
     * window instead of leaving the screen.
     */
    private boolean hideInfoWindow() {
        this.visibleInfoWindowMarkerOption = null; //clearing the reference
        ViewGroup infoWindowHolder = (ViewGroup) findViewById(R.id.info_window_holder);
        if (infoWindowHolder.getVisibility() == View.VISIBLE) {
            infoWindowHolder.removeAllViews();
            infoWindowHolder.setVisibility(View.GONE);
            removeSelectedMarker();
            return true;
        }
        return false;
    }

    private boolean closeFilterOptions() {
        if (filterOptionMenu.isExpanded()) {
            filterOptionMenu.collapse();
            return true;
        }
        return false;
    }

    /**
     * The dialog receives the walking tours and walking routes. Dismissing it redraws the walking
     * layer from the updated selection.
     */
    public void showWalkingFilter() {
        Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.WALKINGTOURFILTERACTION);
        hideAllOpenedOptions();
        FilterDialogFragment walkingTourFilterDialogFragment = WalkingFilterDialogFragment
                .newInstance(tourAttractionsDb.selectDataWalkig(), walkingRoutesDB.selectData());
        walkingTourFilterDialogFragment.setOnDismissCallback(this::placeAllWalking);
        walkingTourFilterDialogFragment.show(getSupportFragmentManager(), walkingTourFilterDialogFragment.getTag());
    }

    /**
     * On first use the selection is filled with the defaults. Each selected id is then resolved as
     * an "attraction" record, and ids without one are skipped. Markers come from showAllWalking
     * and lines from the route files of the matching walking route.
     */
    private void placeAllWalking() {
        ArrayList<AttractionEntity> tourAttractionArrayList = new ArrayList<>();
        initWalkingTour();
        Set<String> toursView = new MapPlotPreferences("alWalkingSelected").getFilterOptionSet(GenericMapActivity.this);
        for (String id : toursView) {
            String type = "attraction";
            AttractionEntity attraction = attractionDB.selectToMap(id, type);
            if (attraction != null) {
                tourAttractionArrayList.add(attraction);
            }

        }
        ArrayList<WalkingRouteEntity> walkingRouteArrayList = walkingRoutesDB.selectData();

        List<GenericMarkerOption> walkingTourList = new ArrayList<>();
        List<GenericPolylineOption> walkingRouteList = new ArrayList<>();

        for (int i = 0; i < tourAttractionArrayList.size(); i++) {
            AttractionEntity tourAttraction = tourAttractionArrayList.get(i);
            walkingTourList.addAll(showAllWalking(tourAttraction));
            if (walkingRouteArrayList.size() > 0) {
                for (int j = 0; j < walkingRouteArrayList.size(); j++) {
                    // A route's file field may list several files separated by commas. For
                    // example, "a.json,b.json" is read as two files, each adding its own segments.
                    if (tourAttraction.getAttractionId().equalsIgnoreCase(walkingRouteArrayList.get(j).getId())) {
                        if (walkingRouteArrayList.get(j).getFile().contains(",")) {
                            String[] fileNameList = walkingRouteArrayList.get(j).getFile().split(",");
                            if (fileNameList.length > 0) {
                                for (int k = 0; k < fileNameList.length; k++) {
                                    walkingRouteList.addAll(placeWalkingRouteJson(fileNameList[k], walkingRouteArrayList.get(j).getColor()));
                                }
                            }
                        } else {
                            walkingRouteList.addAll(placeWalkingRouteJson(walkingRouteArrayList.get(j).getFile(), walkingRouteArrayList.get(j).getColor()));
                        }
                    }
                }
            }
        }
        placeWalkingTours(walkingTourList, walkingRouteList);
    }


    /**
     * Runs once: it selects every walking route marked visible "Y" that has a matching walking
     * tour, then records initialisation. Later deselections by the user are therefore not
     * overwritten.
     */
    private void initWalkingTour() {
        MapPlotPreferences mapPlotPreferences = new MapPlotPreferences("alWalkingSelected");
        if (!mapPlotPreferences.isInitialized(this)) {
            ArrayList<TourAttraction> attractionsList = tourAttractionsDb.selectDataWalkig();
            ArrayList<WalkingRouteEntity> walkingRouteEntityArrayList = walkingRoutesDB.selectData();

            for (WalkingRouteEntity walkingRouteEntity : walkingRouteEntityArrayList) {
                for (TourAttraction tourAttraction : attractionsList) {
                    if (walkingRouteEntity.getVisible().equalsIgnoreCase("Y") && tourAttraction.getId().equalsIgnoreCase(walkingRouteEntity.getId())) {
                        mapPlotPreferences.addFilterOption(tourAttraction.getId(), this);
                    }
                }
            }
            mapPlotPreferences.setInitialized(this);
        }
    }

    /**
     * Audio-trigger markers appear only while the debug filter is on and a tour is running. The
     * points are the audio entries of that tour's trigger group.
     */
    private void placeDebugMarkers() {
        String audioTrigger = "audio.trigger";
        TourAttraction launchedTour = launchTourHelper != null ? launchTourHelper.getLaunchedTour() : null;
        if (filterOptionDebug.isSelected() && launchedTour != null) {
            List<GenericMarkerOption> allDebugMarkerList = new ArrayList<>();
            ArrayList<AllAudioEntity> allAudioList = allAudioDB.selectDataByTrigger(launchedTour.getAudioTriggerGroup());
            for (AllAudioEntity allAudioEntity : allAudioList) {
                String lat = allAudioEntity.getLatitude();
                String lng = allAudioEntity.getLongitude();
                GenericMarkerOption debugAudioMarker = new GenericMarkerOption()
                        .id(allAudioEntity.getAudioId())
                        .type(audioTrigger)
                        .title(allAudioEntity.getAudioFile())
                        .icon(R.drawable.pin_audio_trigger)
                        .position(new GenericLatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                        .markerTag(new MarkerTag(allAudioEntity.getAudioId(), audioTrigger, allAudioEntity.getVideoUrl()));
                allDebugMarkerList.add(debugAudioMarker);
            }
            placeDebugMarkers(allDebugMarkerList);
        }
    }

    /**
     * Out of all walking stops, this keeps those whose id occurs in the tour's walkingId text.
     * Each marker is drawn from an inflated layout holding the stop's audio text, and the snippet
     * carries the stop id. i and j record the list positions of the stops titled with the start
     * and end strings.
     */
    private List<GenericMarkerOption> showAllWalking(AttractionEntity attractionEntity) {
        List<GenericMarkerOption> allWalkingMarkerList = new ArrayList<>();
        int i = -1, j = -1;
        ArrayList<StopsEntity> stopsEntityArrayList = stopsOperationsDB.selectDataByType(getResources().getString(R.string.walking1));
        TourAttraction attractionEntity1 = tourAttractionsDb.selectDataWalkig(attractionEntity.getAttractionId());
        if (stopsEntityArrayList.size() > 0) {
            for (int j1 = 0; j1 < stopsEntityArrayList.size(); j1++) {
                StopsEntity stop = stopsEntityArrayList.get(j1);
                String longitude = stop.getLongitude();
                String lattitude = stop.getLattitude();
                String type = stop.getType();
                String stopNumber = stop.getStopNumber();

                View markerLayout = ((LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.walking_custom_marker_layout, null);
                TextView numbertxt = (TextView) markerLayout.findViewById(R.id.tvStopNumber);
                if (attractionEntity1 != null) {
                    String walkingId = attractionEntity1.getWalkingId();
                    if (walkingId != null && walkingId.contains(stopsEntityArrayList.get(j1).getId())) {
                        try {
                            if (stopsEntityArrayList.get(j1).getTitle().equalsIgnoreCase(getResources().getString(R.string.start))) {
                                i = allWalkingMarkerList.size();
                            } else if (stopsEntityArrayList.get(j1).getTitle().equalsIgnoreCase(getResources().getString(R.string.end))) {
                                j = allWalkingMarkerList.size();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        numbertxt.setText(stopsEntityArrayList.get(j1).getAudioText());
                        GenericMarkerOption walkingTourMarker = new GenericMarkerOption()
                                .id(attractionEntity.getAttractionId())
                                .type(attractionEntity.getType())
                                .title(attractionEntity1.getTitle())
                                .icon(UDF.createDrawableFromView(GenericMapActivity.this, markerLayout))
                                .position(new GenericLatLng(Double.parseDouble(lattitude), Double.parseDouble(longitude)))
                                .alpha(.93f)
                                .snippet(stopsEntityArrayList.get(j1).getId())
                                .markerTag(new MarkerTag(attractionEntity.getAttractionId(), attractionEntity.getType(), attractionEntity.getBuyNow()));
                        allWalkingMarkerList.add(walkingTourMarker);
                    }
                }
            }
        }

        TourAttraction launchedTour = launchTourHelper != null ? launchTourHelper.getLaunchedTour() : null;


        // Unless this tour is the launched one, only its start and end markers are shown
        if (launchedTour != null && launchedTour.getId().equalsIgnoreCase(attractionEntity.getAttractionId())) {

        } else {
            // If either the start or the end stop was not found, every matching stop marker is
            // kept.
            if (i != -1 && j != -1) {
                GenericMarkerOption item1 = allWalkingMarkerList.get(i);
                GenericMarkerOption item2 = allWalkingMarkerList.get(j);
                allWalkingMarkerList.clear();

                allWalkingMarkerList.add(item1);
                allWalkingMarkerList.add(item2);
            }
        }

        return allWalkingMarkerList;
    }

    /**
     * Reads the file's "coordinates" array of [longitude, latitude] pairs, index 0 then 1. Each
     * neighbouring pair becomes its own two-point polyline, so 4 points give 3 segments. A JSON
     * error keeps the points read so far; a missing file gives an empty list.
     */
    private List<GenericPolylineOption> placeWalkingRouteJson(@NonNull String fileName, @NonNull String colorString) {
        List<GenericPolylineOption> walkingRouteList = new ArrayList<>();
        ArrayList<String> routeCoordinatesLongitude = new ArrayList<>();
        ArrayList<String> routeCoordinatesLatitude = new ArrayList<>();
        try {
            JSONObject jsonObjectData = UDF.getDataFromInternalStorage(GenericMapActivity.this,fileName);
            if (jsonObjectData != null) {
                JSONArray jsonArrayCoordinates = jsonObjectData.getJSONArray("coordinates");
                for (int i = 0; i < jsonArrayCoordinates.length(); i++) {
                    JSONArray jsonArrayLocation = jsonArrayCoordinates.getJSONArray(i);
                    String lat = String.valueOf(jsonArrayLocation.getDouble(1));
                    String lng = String.valueOf(jsonArrayLocation.getDouble(0));
                    routeCoordinatesLongitude.add(lng);
                    routeCoordinatesLatitude.add(lat);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < routeCoordinatesLongitude.size() - 1; i++) {
            GenericLatLng previousLatLng = new GenericLatLng(Double.parseDouble(routeCoordinatesLatitude.get(i)), Double.parseDouble(routeCoordinatesLongitude.get(i)));
            GenericLatLng currentLatLng = new GenericLatLng(Double.parseDouble(routeCoordinatesLatitude.get(i + 1)), Double.parseDouble(routeCoordinatesLongitude.get(i + 1)));
            GenericPolylineOption walkingRoutePolyline = new GenericPolylineOption()
                    .add(previousLatLng, currentLatLng)
                    .width(8)
                    .color(Color.parseColor(colorString));
            walkingRouteList.add(walkingRoutePolyline);
        }
        return walkingRouteList;
    }

    /**
     * The dialog lists every route. Dismissing it restarts drawRoute with the new selection.
     */
    public void showRouteFilter() {
        Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.BUSSTOPSFILTERACTION);
        hideAllOpenedOptions();
        FilterDialogFragment busRouteFilterDialogFragment = RouteFilterDialogFragment.newInstance(allRoutesDBDb.selectData());
        busRouteFilterDialogFragment.setOnDismissCallback(this::drawRoute);
        busRouteFilterDialogFragment.show(getSupportFragmentManager(), busRouteFilterDialogFragment.getTag());
    }

    /**
     * Each call starts a new task, and that task's onPreExecute clears the previously drawn
     * routes.
     */
    private void drawRoute() {
        new DrawBusRoute(GenericMapActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds bus route polylines and stop markers off the UI thread and publishes each one, so the
     * map fills in step by step. It stops early and asks the user to leave when free heap falls to
     * the threshold.
     */
    private class DrawBusRoute extends ProgressAsyncTask<Void, Object, Boolean> {
        /**
         * Percentage of the maximum heap still available, at or below which drawing stops.
         */
        private final float LOW_MEMORY_THRESHOLD_PERCENT = 10.0f;

        public DrawBusRoute(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            removeBusRoutes();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String key;
            final LayoutInflater inflater = (LayoutInflater) getSystemService(GenericMapActivity.this.LAYOUT_INFLATER_SERVICE);
            Map<String, Bitmap> allRoutesPinBitmap = new HashMap<>();
            MapPlotPreferences alRouteSelected = new MapPlotPreferences("alRouteSelected");
            // The first run selects every route except the one named "All Bus Stops Only", then
            // records initialisation so that later user choices are kept.
            if (!alRouteSelected.isInitialized(GenericMapActivity.this)) {
                for (AllRouteEntity routeEntity : allRoutesDBDb.selectData()) {
                    if (!routeEntity.getName().equalsIgnoreCase("All Bus Stops Only")) {
                        alRouteSelected.addFilterOption(routeEntity.getId(), GenericMapActivity.this);
                    }
                }
                alRouteSelected.setInitialized(GenericMapActivity.this);
            }
            Set<String> alRouteIdSelected = alRouteSelected.getFilterOptionSet(context);
            List<AllRouteEntity> allRouteList = allRoutesDBDb.selectDataByIdList(Arrays.asList(alRouteIdSelected.toArray(new String[0])));
            // The pin bitmaps are loaded once before the loop. The memory check right after can
            // abort before anything is drawn.
            generateAllStopMarkerBitmapMap(allRoutesPinBitmap, allRouteList);
            if (isGoingOutOfMemory()) {
                return true;
            }
            for (int i = 0; i < allRouteList.size(); i++) {
                String typeLabels = "";
                // Routes are sorted by their colour field. "AllBusStopsOnly" loads pins for every
                // route and draws stops only. "InterChangeStops" draws interchange stops. Any
                // other route draws its polylines and then the stops of its bus type.
                if (allRouteList.get(i).getColor().equalsIgnoreCase("AllBusStopsOnly")) {
                    generateAllStopMarkerBitmapMap(allRoutesPinBitmap, allRoutesDBDb.selectData());
                    typeLabels = "AllBusStopsOnly";
                } else if (allRouteList.get(i).getColor().equalsIgnoreCase("InterChangeStops")) {
                    typeLabels = "interchange";
                } else {
                    typeLabels = allRouteList.get(i).getBusType();
                    if (!TextUtils.isEmpty(typeLabels)) {
                        List<GenericPolylineOption> busRouteList = parsingRoute(allRouteList.get(i).getBusType(), allRouteList);
                        for (GenericPolylineOption polylineOption : busRouteList) {
                            if (isGoingOutOfMemory()) {
                                return true;
                            }
                            publishProgress(polylineOption);
                        }
                    }
                }
                if (!TextUtils.isEmpty(typeLabels)) {
                    // The all-stops entry takes its stops from selectData with "walking"; every
                    // other label queries stops by that type.
                    List<StopsEntity> stopsEntityList = typeLabels.equals("AllBusStopsOnly") ?
                            stopsOperationsDB.selectData("walking") :
                            stopsOperationsDB.selectDataByType(typeLabels);
                    // populate the markers to the map
                    for (int j = 0; j < stopsEntityList.size(); j++) {
                        if (isGoingOutOfMemory()) {
                            return true;
                        }
                        StopsEntity stop = stopsEntityList.get(j);
                        String longitude = stop.getLongitude();
                        String lattitude = stop.getLattitude();
                        String type = stop.getType();
                        String stopNumber = stop.getStopNumber();
                        GenericMarkerOption busRouteStopMarker = new GenericMarkerOption()
                                .id(stop.getId())
                                .type("stop")
                                .title(stop.getTitle())
                                .position(new GenericLatLng(Double.parseDouble(lattitude), Double.parseDouble(longitude)))
                                .alpha(.9f)
                                .snippet(stopNumber)
                                .markerTag(new MarkerTag(stop.getId(), "stop", ""));
                        // inflating the layout and getting the widget object from it
                        View markerLayout = inflater.inflate(R.layout.custom_marker_layout, null);
                        ImageView pin = (ImageView) markerLayout.findViewById(R.id.ivPin);
                        TextView tvStopNumber = (TextView) markerLayout.findViewById(R.id.tvStopNumber);
                        if (type != null) {
                            try {
                                // Chooses the pin for each stop. A type containing "interchange"
                                // uses the InterChangeStops pin; any other type uses its
                                // lowercased text, so "Red" looks up "red".
                                if (type.contains("interchange")) {
                                    key = "InterChangeStops";
                                } else {
                                    key = type.toLowerCase();
                                }
                                pin.setImageBitmap(allRoutesPinBitmap.get(key));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (stopNumber != null) {
                            tvStopNumber.setText(stopNumber);
                        }
                        try {
                            // A failure to render the icon is only printed; the marker is still
                            // published without a custom icon.
                            busRouteStopMarker.icon(UDF.createDrawableFromView1(GenericMapActivity.this, markerLayout));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        publishProgress(busRouteStopMarker);
                    }
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values.length > 0) {
                Object object = values[0];
                if (object instanceof GenericPolylineOption) {
                    placeBusRoutes((GenericPolylineOption) object);
                } else if (object instanceof GenericMarkerOption) {
                    placeBusRoutes((GenericMarkerOption) object);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean goingOutOfMemory) {
            super.onPostExecute(goingOutOfMemory);
            if (goingOutOfMemory) {
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.low_on_memory_message));
                    builder.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                        goBack();
                    });
                    builder.show();
                }
            }
        }

        /**
         * All figures are in KB. Free share = (max - used) / max * 100. For example, with max
         * 262144 and used 240000, (22144 / 262144) * 100 ≈ 8.4, which is at or below 10 and
         * returns true.
         */
        private boolean isGoingOutOfMemory() {
            float maxMemory = Runtime.getRuntime().maxMemory() / 1024f;
            float totalMemory = Runtime.getRuntime().totalMemory() / 1024f;
            float freeMemory = Runtime.getRuntime().freeMemory() / 1024f;
            float usedMemory = totalMemory - freeMemory;
            Log.e(TAG, "Available:" + maxMemory + "   Provided:" + totalMemory + "  Free:" + freeMemory + " Used:" + usedMemory);
            float freeMemoryPercentage = ((maxMemory - usedMemory) / maxMemory) * 100;
            Log.e(TAG, "Percentage Available:" + freeMemoryPercentage + "%");
            return freeMemoryPercentage <= LOW_MEMORY_THRESHOLD_PERCENT;
        }
    }

    /**
     * Loads each route's pin image from storage by route id and stores it under the lowercased bus
     * type, the same key doInBackground builds from a stop's type. The interchange pin is stored
     * under "InterChangeStops" if a route with that colour exists.
     */
    private void generateAllStopMarkerBitmapMap(@NonNull Map<String, Bitmap> allRoutesPinBitmap, @NonNull List<AllRouteEntity> allRouteList) {
        for (AllRouteEntity allRouteEntity : allRouteList) {
            Bitmap busRouteStopPinBitmap = allRoutesPinBitmap.get(allRouteEntity.getBusType());
            if (busRouteStopPinBitmap == null) {
                busRouteStopPinBitmap = UDF.loadImageFromStoragePNG(allRouteEntity.getId(), GenericMapActivity.this);
                allRoutesPinBitmap.put(allRouteEntity.getBusType().toLowerCase(), busRouteStopPinBitmap);
            }
        }
        String interChangeString = "InterChangeStops";
        AllRouteEntity interChangeRoute = allRoutesDBDb.selectDataByColor(interChangeString);
        if (interChangeRoute != null && allRoutesPinBitmap.get(interChangeString) == null) {
            allRoutesPinBitmap.put(interChangeString, UDF.loadImageFromStoragePNG(interChangeRoute.getId(), GenericMapActivity.this));
        }
    }

    /**
     * For each route whose bus type matches filterOption, ignoring case, every comma-separated
     * file becomes one polyline through all of its points, drawn in the route's colour. Unlike
     * walking routes, these are not split into segments. Missing files are skipped.
     */
    @NonNull
    private List<GenericPolylineOption> parsingRoute(@NonNull String filterOption, @NonNull List<AllRouteEntity> allRouteList) {
        List<GenericPolylineOption> busRouteList = new ArrayList<>();
        for (int i = 0; i < allRouteList.size(); i++) {
            if (filterOption.equalsIgnoreCase(allRouteList.get(i).getBusType())) {
                String[] fileNameArray = allRouteList.get(i).getFile().split(",");
                if (fileNameArray.length > 0) {
                    for (int k = 0; k < fileNameArray.length; k++) {
                        JSONObject jsonObjectData = UDF.getDataFromInternalStorage(GenericMapActivity.this,fileNameArray[k]);
                        if (jsonObjectData != null) {
                            try {
                                JSONArray jsonArrayCoordinates = jsonObjectData.getJSONArray("coordinates");
                                List<GenericLatLng> genericLatLngList = new ArrayList<>();
                                GenericPolylineOption busRoutePolyline = new GenericPolylineOption();
                                for (int l = 0; l < jsonArrayCoordinates.length(); l++) {
                                    JSONArray jsonArrayLocation = jsonArrayCoordinates.getJSONArray(l);
                                    double lat = jsonArrayLocation.getDouble(1);
                                    double lng = jsonArrayLocation.getDouble(0);
                                    genericLatLngList.add(new GenericLatLng(lat, lng));
                                }
                                busRoutePolyline.addAll(genericLatLngList)
                                        .width(8)
                                        .color(Color.parseColor(allRouteList.get(i).getColor()));
                                busRouteList.add(busRoutePolyline);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return busRouteList;
    }

    /**
     * Called from the layout with the clicked view. It starts the online map and finishes this
     * one.
     */
    public void switchToOnlineMap(View view) {
        startActivity(new Intent(GenericMapActivity.this, OnlineMapActivity.class));
        finish();
    }

    /**
     * Short-circuits: if the menu was open, only the menu closes and the info window stays.
     * Returns whether anything was closed.
     */
    private boolean hideAllOpenedOptions() {
        return closeFilterOptions() || hideInfoWindow();
    }

    /**
     * Hides the filter menu and header until onActivityResult shows them again, and passes the
     * current query to the search screen.
     */
    public void openSearch(View view) {
        Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.SEARCHACTION);
        hideAllOpenedOptions();
        setControlButtonVisible(false);
        startActivityForResult(new Intent(GenericMapActivity.this, SearchActivity.class)
                .putExtra("extra.search.query", searchBarText.getText().toString()), REQUEST_CODE_SEARCH);
    }

    /**
     * Sticky subscribers get the latest location and cart count as soon as they register.
     * Registering on every start therefore refreshes both after the screen was in the background.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(GenericMapActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        // Covers the case where the map became ready before the activity resumed.
        if (mapIsReady) initialSetupOnFirstStartup();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(GenericMapActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the player view from this activity before it is destroyed.
        if (launchTourHelper != null) launchTourHelper.removePlayerView();
        super.onDestroy();
    }

    /**
     * The View parameter lets the layout call this directly; handleLaunchedIntent passes null.
     */
    public void stopLaunchedTour(View view) {
        launchTourHelper.close();
        exitLaunchTourMode();
    }

    public void enterLaunchTourMode() {
        hideAllOpenedOptions();
        findViewById(R.id.launched_tour_message_view).setVisibility(View.VISIBLE);
        // Draws the audio-trigger markers only if the debug filter is on.
        placeDebugMarkers();
    }

    public void exitLaunchTourMode() {
        // Redrawing the walking layer returns the stopped tour to start-and-end markers only.
        placeAllWalking();
        findViewById(R.id.launched_tour_message_view).setVisibility(View.GONE);
        removeDebugMarkers();
        hideAllOpenedOptions();
    }

    /**
     * Removes the search, selection, filter, walking and bus route layers. Debug markers, the
     * direction and bus icons are left in place.
     */
    private void clearMap() {
        removeSearchedMarker();
        removeSelectedMarker();
        removePurchase();
        removeWishList();
        removeAttraction();
        removeRiverBoat();
        removeRestaurants();
        removeWalkingTours();
        removeBusRoutes();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getCurrentLocation(Location location) {
        // The location is kept even before the map is ready, so distances and the locate button
        // work once it is. The marker itself is drawn only on a ready map.
        if (location != null) {
            currentLocation = location;
            if (mapIsReady) {
                showCurrentLocation(new GenericMarkerOption()
                        .icon(R.drawable.current_position)
                        .type("current.location")
                        .position(GenericMapHelper.generateGenericLatLng(currentLocation)));
            }
        }
    }

    public void moveToCurrentLocation(View v) {
        Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.CURRENTLOCATIONACTION);
        // Needs both a ready map and a known location; otherwise a dialog reports that no location
        // was obtained.
        if (mapIsReady && currentLocation != null) {
            moveToLocation(new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        } else {
            DialogUtil.getDialog(this, R.string.location_not_fatched).show();
        }
    }

    /**
     * Clearing the saved preferences makes the next placeDirection find nothing, so the route does
     * not come back.
     */
    public void resetDirection(View v) {
        Analytics.eventTracking(GenericMapActivity.this, GoogleAnalyticsTags.Action.RESETDIRECTIONACTION);
        removeDirection();
        DirectionPreferences.clear(this);
        findViewById(R.id.reset_direction).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open menu or window; the next one leaves the screen.
        if (hideAllOpenedOptions()) return;
        goBack();
    }

    private void goBack() {
        // After a tour launched from a purchase, back goes to MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP. Otherwise it does a normal back with the slide-out animation.
        // The search bar and the low-memory dialog also use this path.
        if (isFromPurchaseLaunchTourActivity) {
            startActivity(new Intent(GenericMapActivity.this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.push_to_right);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusCartCount(Integer count) {
        // The count is kept for the cart click check. The badge shows only for positive counts.
        cartCount = count;
        if (count > 0) {
            tvCartItemCount.setVisibility(View.VISIBLE);
            tvCartItemCount.setText("" + count);
        } else {
            tvCartItemCount.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        progressDialog = DialogUtil.getProgressDialog(this, "Please wait...");
        progressDialog.show();
    }

    /**
     * The reference is dropped after dismissing, so a second call does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Animated camera move, used for the search result and the current location.
     */
    private void moveToLocation(@NonNull GenericLatLng latLng) {
        moveToLocation(latLng, true);
    }

}

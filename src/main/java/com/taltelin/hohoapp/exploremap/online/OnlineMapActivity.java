/*
 * Shows the app's map layers on a Google Maps MapView as the online map screen. onCreate inflates
 * a layout holding the MapView, hands it to the parent through setMap, checks Play services and
 * asks for the map asynchronously; every lifecycle callback is forwarded to the MapView. Once
 * onMapReady stores the GoogleMap, the parent's place and remove calls rebuild per-layer lists of
 * markers and polylines, and addMarkerToMap records each Marker against its generic option so
 * clicks can be mapped back. Wish-list and purchase markers take over matching attraction, river
 * boat and restaurant markers and hand them back when their layer is removed. A sticky network
 * event reporting a lost connection offers a switch to OfflineMapActivity.
 */
package com.taltelin.hohoapp.exploremap.online;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.exploremap.generic.GenericLatLng;
import com.taltelin.hohoapp.exploremap.generic.GenericMapActivity;
import com.taltelin.hohoapp.exploremap.generic.GenericMarkerOption;
import com.taltelin.hohoapp.exploremap.generic.GenericPolylineOption;
import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;
import com.taltelin.hohoapp.exploremap.offline.OfflineMapActivity;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.network.NetworkStateEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the map-ready, map-click and marker-click callbacks itself, so onMapReady can
 * register this same instance as both click listeners.
 */
public class OnlineMapActivity extends GenericMapActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
                                                                     GoogleMap.OnMarkerClickListener {

    private static final String TAG = "OnlineMapActivity";


    /**
     * Null until onMapReady runs; methods that dereference it without a null check, such as
     * addMarkerToMap, only work after that callback.
     */
    private GoogleMap googleMap;


    /**
     * Set in mappingWidget before init runs, because initMap calls mapView.onCreate; each
     * lifecycle override forwards to it, as MapView needs to render.
     */
    private MapView mapView;

    /**
     * Replaced on each showCurrentLocation call; the old marker is removed first.
     */
    private Marker currentLocationMarker;
    private Marker selectedMarker;
    /**
     * Compared by identity in onMarkerClick to choose the two-argument click overload.
     */
    private Marker searchedMarker;

    /**
     * Per-layer markers; null means the layer is not shown, every remove method resets its field
     * to null, and the hand-back code in removeWishList and removePurchase checks for null before
     * adding.
     */
    private List<Marker> attractionMarkerList;
    private List<Marker> restaurantMarkerList;
    private List<Marker> wishListMarkerList;
    private List<Marker> purchaseMarkerList;
    private List<Marker> riverBoatMarkerList;
    private List<Marker> busRouteMarkerList;
    private List<Marker> walkingTourMarkerList;
    private List<Marker> directionMarkerList;
    private List<Marker> debugMarkerList;
    private List<Marker> busMarkerList;
    /**
     * Polylines for the layers that draw lines; cleared with their marker lists in the matching
     * remove method.
     */
    private List<Polyline> busRoutePolylineList;
    private List<Polyline> walkingTourPolylineList;
    private List<Polyline> directionPolylineList;
    /**
     * Maps each Marker on the map to the option that created it; filled by addMarkerToMap, pruned
     * by removeMarkerFromMap and read by onMarkerClick.
     */
    private Map<Marker, GenericMarkerOption> markerAssociationList;
    /**
     * Request code for the Play services error dialog; onActivityResult finishes the activity when
     * a result with this code returns.
     */
    int PLAY_SERVICES_RESOLUTION_REQUEST = 1004;
    /**
     * Created lazily in placeBusIconList; its pending removals are cancelled when new bus icons
     * are placed and in onDestroy.
     */
    Handler busIconRemoveHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure here is only printed; setup continues and initMap initializes again.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mappingWidget();
        init(savedInstanceState);
    }

    /**
     * Inflates without a parent and passes the root view to the parent's setMap, keeping a
     * reference to the MapView inside it.
     */
    private void mappingWidget() {
        View onlineMapView = getLayoutInflater().inflate(R.layout.activity_online_map, null, false);
        mapView = onlineMapView.findViewById(R.id.map);
        super.setMap(onlineMapView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        Analytics.screenTracking(this, GoogleAnalyticsTags.Tracking.MAPONLINE, "", "");
    }

    private void init(@Nullable Bundle savedInstanceState) {
        // Created before initMap so the association map exists before any marker can be added once
        // the map is ready.
        markerAssociationList = new HashMap<>();

        initMap(savedInstanceState);
    }

    @Override
    protected void moveToLocation(@NonNull final GenericLatLng position, final boolean animated) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(OnlineMapHelper.generateLatLng(position), 14.0F);
        if (animated) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Returns a new list in the same order as the options; the cast is needed because
     * addMarkerToMap returns Object.
     */
    private List<Marker> addAllMarkersToMap(@NonNull final List<GenericMarkerOption> markerOptionList) {

        List<Marker> markerList = new ArrayList<>(markerOptionList.size());
        for (final GenericMarkerOption markerOption : markerOptionList) {
            markerList.add((Marker) addMarkerToMap(markerOption));
        }
        return markerList;
    }

    @Override
    protected void placeAttractions(@NonNull final List<GenericMarkerOption> markerOptionList) {
        // Removing first takes the old markers off the map instead of leaving them orphaned when
        // the field is replaced.
        removeAttraction();
        attractionMarkerList = addAllMarkersToMap(markerOptionList);
    }


    @Override
    protected void placeRiverBoat(@NonNull final List<GenericMarkerOption> markerOptionList) {
        removeRiverBoat();
        riverBoatMarkerList = new ArrayList<>(markerOptionList.size());
        for (final GenericMarkerOption markerOption : markerOptionList) {
            riverBoatMarkerList.add((Marker) addMarkerToMap(markerOption));
        }
    }


    @Override
    protected void placeRestaurants(@NonNull final List<GenericMarkerOption> markerOptionList) {
        removeRestaurants();
        restaurantMarkerList = new ArrayList<>(markerOptionList.size());
        for (final GenericMarkerOption markerOption : markerOptionList) {
            restaurantMarkerList.add((Marker) addMarkerToMap(markerOption));
        }
    }


    /**
     * removeWishList first hands old wish markers back to the base layers; then any base marker
     * whose id and type match a new wish option is removed, so each place shows only once, as a
     * wish-list marker.
     */
    @Override
    protected void placeWishList(@NonNull final List<GenericMarkerOption> markerOptionList) {
        removeWishList();
        removeMarkersFromExistingLayer(attractionMarkerList, markerOptionList);
        removeMarkersFromExistingLayer(riverBoatMarkerList, markerOptionList);
        removeMarkersFromExistingLayer(restaurantMarkerList, markerOptionList);

        wishListMarkerList = new ArrayList<>(markerOptionList.size());
        for (final GenericMarkerOption markerOption : markerOptionList) {
            wishListMarkerList.add((Marker) addMarkerToMap(markerOption));
        }
    }


    /**
     * Cancels a pending timed removal first so it cannot clear the icons placed now.
     */
    @Override
    protected void placeBusIconList(@NonNull final List<GenericMarkerOption> markerOptionList) {
        if (busIconRemoveHandler != null)
            busIconRemoveHandler.removeCallbacksAndMessages(null);
        removeBusIcon();
        busMarkerList = new ArrayList<>(markerOptionList.size());
        for (final GenericMarkerOption markerOption : markerOptionList) {
            busMarkerList.add((Marker) addMarkerToMap(markerOption));
            // True only on the last iteration, since the list grows by one per pass, so the camera
            // follows the last option; an empty list moves nothing.
            if (markerOptionList.size() > 0 && busMarkerList.size() == markerOptionList.size()) {
                Projection projection = googleMap.getProjection();
                LatLng markerLatLng = OnlineMapHelper.generateLatLng(markerOption.getPosition());
                Point markerScreenPosition = projection.toScreenLocation(markerLatLng);
                // Centring on a point 100 px above the marker leaves the marker below screen
                // centre; a marker at screen (540, 900) gives a target at (540, 800), then zoom
                // 15.
                Point pointHalfScreenAbove = new Point(markerScreenPosition.x, markerScreenPosition.y - 100);
                LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(aboveMarkerLatLng, 15);
                googleMap.animateCamera(cameraUpdate);
            }
        }
        if (busIconRemoveHandler == null)
            busIconRemoveHandler = new Handler();
        // Removal always runs after REMOVE_BUS_ICON_TIME, even for an empty list; the Handler
        // posts to the looper of the thread that created it.
        busIconRemoveHandler.postDelayed(this::removeBusIcon, REMOVE_BUS_ICON_TIME);

    }

    @Override
    public void removeBusIcon() {
        removeMarkerCollection(busMarkerList);
        busMarkerList = null;
    }

    /**
     * Like placeWishList, but wish-list markers matching a purchase are removed as well, so a
     * purchased place is shown only as a purchase.
     */
    @Override
    protected void placePurchase(@NonNull final List<GenericMarkerOption> markerOptionList) {
        removePurchase();
        removeMarkersFromExistingLayer(wishListMarkerList, markerOptionList);
        removeMarkersFromExistingLayer(attractionMarkerList, markerOptionList);
        removeMarkersFromExistingLayer(riverBoatMarkerList, markerOptionList);
        removeMarkersFromExistingLayer(restaurantMarkerList, markerOptionList);

        purchaseMarkerList = new ArrayList<>(markerOptionList.size());
        for (final GenericMarkerOption markerOption : markerOptionList) {
            purchaseMarkerList.add((Marker) addMarkerToMap(markerOption));
        }
    }

    /**
     * Clears both lists first; polylines are drawn before markers, so markers sit above the lines.
     */
    @Override
    protected void placeWalkingTours(@NonNull final List<GenericMarkerOption> walkingTourGenericMarkerOptionList, @NonNull final List<GenericPolylineOption> walkingTourGenericPolylineOptionList) {
        removeWalkingTours();
        walkingTourMarkerList = new ArrayList<>();
        walkingTourPolylineList = new ArrayList<>();
        for(GenericPolylineOption gp : walkingTourGenericPolylineOptionList){
            walkingTourPolylineList.add(googleMap.addPolyline(OnlineMapHelper.generatePolyLineOption(gp)));
        }
        walkingTourMarkerList = addAllMarkersToMap(walkingTourGenericMarkerOptionList);
    }

    /**
     * Adds one station marker without clearing; the layer keeps growing until removeBusRoutes
     * resets it.
     */
    @Override
    protected void placeBusRoutes(@NonNull final GenericMarkerOption busStationMarkerOptions) {
        if (busRouteMarkerList == null) {
            busRouteMarkerList = new ArrayList<>();
        }
        busRouteMarkerList.add((Marker) addMarkerToMap(busStationMarkerOptions));
    }

    /**
     * Polylines accumulate like the station markers; when the map is not ready the line is not
     * drawn and nothing is stored.
     */
    @Override
    protected void placeBusRoutes(@NonNull final GenericPolylineOption busRoutePolylineList) {
        if (this.busRoutePolylineList == null) {
            this.busRoutePolylineList = new ArrayList<>();
        }
        if (googleMap != null) {
            this.busRoutePolylineList.add( googleMap.addPolyline(OnlineMapHelper.generatePolyLineOption(busRoutePolylineList)));
        }
    }

    @Override
    protected void placeDirection(@NonNull final List<GenericMarkerOption> markerOptionList, @NonNull final List<GenericPolylineOption> polylineList) {
        // Markers and polylines are replaced together; polylines are skipped while googleMap is
        // null.
        removeDirection();
        directionMarkerList = new ArrayList<>();
        directionPolylineList = new ArrayList<>();
        for(GenericPolylineOption gp : polylineList){
            if (googleMap != null) {
                directionPolylineList.add(googleMap.addPolyline(OnlineMapHelper.generatePolyLineOption(gp)));
            }
        }
        directionMarkerList = addAllMarkersToMap(markerOptionList);
        // using google map api
        final LatLngBounds.Builder directionLatLngBoundBuilder = new LatLngBounds.Builder();
        for (final GenericMarkerOption markerOption : markerOptionList) {
            directionLatLngBoundBuilder.include(OnlineMapHelper.generateLatLng(markerOption.getPosition()));
        }
        // newLatLngBounds with an explicit size needs the view's measured width and height, so the
        // camera move waits for a global layout pass.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Unregistering at once makes the camera fit happen only on the first layout after
                // this call.
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                // Padding is 12% of the width: a 1080 px wide map gives 129 px on each side.
                int padding = (int) (width * 0.12); // offset from edges
                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(directionLatLngBoundBuilder.build(), width, height, padding));
                }
            }
        });
    }



    @Override
    protected void placeDebugMarkers(@NonNull final List<GenericMarkerOption> markerOptionList) {
        removeDebugMarkers();
        debugMarkerList = addAllMarkersToMap(markerOptionList);
    }

    /**
     * Same pattern for each layer below: take markers off the map, then null the field so the
     * layer counts as hidden.
     */
    @Override
    public void removeAttraction() {
        removeMarkerCollection(attractionMarkerList);
        attractionMarkerList = null;
    }


    @Override
    public void removeRiverBoat() {
        removeMarkerCollection(riverBoatMarkerList);
        riverBoatMarkerList = null;
    }


    @Override
    public void removeRestaurants() {
        removeMarkerCollection(restaurantMarkerList);
        restaurantMarkerList = null;
    }


    @Override
    public void removeWalkingTours() {
        removeMarkerCollection(walkingTourMarkerList);
        removePolylineCollection(walkingTourPolylineList);
        walkingTourMarkerList = null;
        walkingTourPolylineList = null;
    }

    @Override
    public void removeBusRoutes() {
        removeMarkerCollection(busRouteMarkerList);
        removePolylineCollection(busRoutePolylineList);
        busRouteMarkerList = null;
        busRoutePolylineList = null;
    }


    @Override
    public void removeDirection() {
        removeMarkerCollection(directionMarkerList);
        removePolylineCollection(directionPolylineList);
        directionMarkerList = null;
        directionPolylineList = null;
    }


    @Override
    protected void removeDebugMarkers() {
        removeMarkerCollection(debugMarkerList);
        debugMarkerList = null;
    }

    /**
     * Only one selected marker exists at a time; the camera animates to it at zoom 14 through
     * moveToLocation.
     */
    @Override
    protected void placeSelectedMarker(@NonNull final GenericMarkerOption markerOption) {
        removeSelectedMarker();
        selectedMarker = (Marker) addMarkerToMap(markerOption);
        moveToLocation(markerOption.getPosition(), true);
    }

    @Override
    protected void removeSelectedMarker() {
        if (selectedMarker != null) {
            removeMarkerFromMap(selectedMarker);
            selectedMarker = null;
        }
    }

    /**
     * Unlike the selected marker, the camera does not move.
     */
    @Override
    protected void placeSearchedMarker(@NonNull final GenericMarkerOption markerOption) {
        removeSearchedMarker();
        searchedMarker = (Marker) addMarkerToMap(markerOption);
    }

    @Override
    protected void removeSearchedMarker() {
        if (searchedMarker != null) {
            removeMarkerFromMap(searchedMarker);
            searchedMarker = null;
        }
    }

    /**
     * Before deleting, copies each wish marker back to the shown base layer whose type matches its
     * tag, ignoring case, with that layer's icon; wish markers of other types are only removed.
     */
    @Override
    public void removeWishList() {
        if (wishListMarkerList == null) {
            return;
        }

        if (attractionMarkerList != null) {
            // The Single from fromIterable and toList emits synchronously inside subscribe, so the
            // markers are added before dispose runs.
            filterMarkerListByType(wishListMarkerList, "attraction", R.drawable.ic_marker_attraction).subscribe( option
                    -> addMarkersToExistingLayer(attractionMarkerList, option)).dispose();
        }

        if (riverBoatMarkerList != null) {
            filterMarkerListByType(wishListMarkerList, "river boat", R.drawable.boat).subscribe( option
                    -> addMarkersToExistingLayer(riverBoatMarkerList, option)).dispose();
        }
        if (restaurantMarkerList != null) {
            filterMarkerListByType(wishListMarkerList, "restaurant", R.drawable.ic_marker_restaurant).subscribe( option
                    -> addMarkersToExistingLayer(restaurantMarkerList, option)).dispose();
        }
        removeMarkerCollection(wishListMarkerList);
        wishListMarkerList = null;
    }



    /**
     * Purchases still in the user's wish list move to the wish-list layer; the rest return to
     * their shown base layer by type, and all remaining purchase markers are then removed.
     */
    @Override
    public void removePurchase() {
        if (purchaseMarkerList == null) {
            return;
        }

        if(wishListMarkerList!=null){
            List<Marker> purchaseToWishList = new ArrayList<>();
            // Walking backwards keeps unvisited indexes valid while items are removed by index.
            for(int i=purchaseMarkerList.size()-1; i >=0;  i--){
                Marker m = purchaseMarkerList.get(i);
                MarkerTag markerTag =  (MarkerTag) m.getTag();
                // Looks up the tag's id and type with userId in wishListOperationsDB; markers
                // moved here leave purchaseMarkerList and are not handed to the base layers below.
                boolean isYourWishList = wishListOperationsDB.selectDataFromData(markerTag.getId(), userId, markerTag.getType());
                if(isYourWishList){
                    purchaseMarkerList.remove(i);
                    purchaseToWishList.add(m);
                }
            }
            addMarkersToExistingLayer(wishListMarkerList,
                    OnlineMapHelper.generateGenericMarkerOptionList(purchaseToWishList,R.drawable.ic_marker_wishlist));
            // The purchase-styled markers go off the map after their wish-list copies are added.
            removeMarkerCollection(purchaseToWishList);
        }


        if (attractionMarkerList != null) {
            filterMarkerListByType(purchaseMarkerList, "attraction", R.drawable.ic_marker_attraction).subscribe(option ->
                    addMarkersToExistingLayer(attractionMarkerList, option)).dispose();
        }

        if (riverBoatMarkerList != null) {
            filterMarkerListByType(purchaseMarkerList, "river boat", R.drawable.boat).subscribe( option
                    -> addMarkersToExistingLayer(riverBoatMarkerList, option)).dispose();
        }
        if (restaurantMarkerList != null) {
            filterMarkerListByType(purchaseMarkerList, "restaurant", R.drawable.ic_marker_restaurant).subscribe( option
                    -> addMarkersToExistingLayer(restaurantMarkerList, option)).dispose();
        }
        removeMarkerCollection(purchaseMarkerList);
        purchaseMarkerList = null;
    }


    /**
     * Keeps markers whose tag type equals type ignoring case and turns each into a generic option
     * with the given icon; empty input yields an empty list.
     */
    @NonNull
    private Single<List<GenericMarkerOption>> filterMarkerListByType(@NonNull final List<Marker> markerList, @NonNull final String type, @DrawableRes final int icon) {
        return Observable.fromIterable(markerList).filter(
                it -> type.equalsIgnoreCase(((MarkerTag) it.getTag()).getType())
        ).map(
                it -> OnlineMapHelper.generateGenericMarkerOption(it, icon)
        ).toList();
    }

    /**
     * Appends in place, so the layer field keeps pointing to the same list.
     */
    private void addMarkersToExistingLayer(@NonNull List<Marker> markerList, @NonNull final List<GenericMarkerOption> markerOptionList) {
        for (final GenericMarkerOption markerOption : markerOptionList) {
            markerList.add((Marker) addMarkerToMap(markerOption));
        }
    }

    /**
     * Removes from the map and from markerList every marker whose tag matches some option by id
     * and type, both ignoring case; a null list is skipped.
     */
    private void removeMarkersFromExistingLayer(@Nullable List<Marker> markerList, @NonNull final List<GenericMarkerOption> removedMarkerOptionList) {
        if (markerList != null) {
            // Iterating backwards lets markerList.remove(i) run without skipping the next element.
            for (int i = markerList.size() - 1; i >= 0; i--) {
                Marker marker = markerList.get(i);
                boolean isFound = false;
                for (final GenericMarkerOption markerOption : removedMarkerOptionList) {
                    final MarkerTag markerTag = (MarkerTag) marker.getTag();
                    // String.valueOf turns a null tag type into the text null instead of throwing.
                    if (markerOption.getId().equalsIgnoreCase(markerTag.getId()) &&
                            markerOption.getType().equalsIgnoreCase(String.valueOf(markerTag.getType()))) {
                        isFound = true;
                        break;
                    }
                }

                if (isFound) {
                    removeMarkerFromMap(marker);
                    markerList.remove(i);
                }
            }
        }
    }

    /**
     * Only takes markers off the map and out of the association map; the list itself is not
     * cleared, so callers null their field afterwards.
     */
    private void removeMarkerCollection(@Nullable List<Marker> markerList) {
        if (markerList == null) {
            return;
        }

        for (Marker m : markerList) {
            if (m != null) {
                removeMarkerFromMap(m);
            }
        }

    }

    /**
     * Polylines are removed straight from the map; they have no entry in the association map.
     */
    private void removePolylineCollection(@Nullable List<Polyline> polylineList) {
        if (polylineList == null) {
            return;
        }

        for (Polyline p : polylineList) {
            if (p != null) {
                p.remove();
            }
        }
    }

    private void initMap(@Nullable Bundle savedInstanceState) {
        // MapView.onCreate must run before getMapAsync.
        mapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(getApplicationContext());

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        // Only on success is the map requested; otherwise googleMap stays null and onMapReady
        // never runs.
        if (result == ConnectionResult.SUCCESS) {
            mapView.getMapAsync(this);
        } else {
            switch (result) {
                case ConnectionResult.SERVICE_MISSING:
                    Toast.makeText(getApplicationContext(), "Google Play Services Missing", Toast.LENGTH_SHORT).show();
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    // The dialog's result arrives with PLAY_SERVICES_RESOLUTION_REQUEST, which
                    // finishes the activity in onActivityResult.
                    Dialog errorDialog = googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST);
                    errorDialog.show();
                    break;
                default:
                    // Shows the raw status code returned by a second availability check.
                    Toast.makeText(getApplicationContext(), String.valueOf(googleAPI.isGooglePlayServicesAvailable(getApplicationContext())), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes on any result code, whether or not the user resolved the problem.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            finish();
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        this.googleMap = map;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setIndoorEnabled(false);

        onMapReady();
    }

    @Override
    protected Object addMarkerToMap(@NonNull final GenericMarkerOption genericMarkerOption) {
        // Tags the Marker with the option's MarkerTag, read by the layer filters, and records the
        // pair for click lookup; returned as Object, which callers here cast back to Marker.
        final Marker marker = googleMap.addMarker(OnlineMapHelper.generateMapMarkerOption(genericMarkerOption));
        marker.setTag(genericMarkerOption.getMarkerTag());
        markerAssociationList.put(marker, genericMarkerOption);
        return marker;
    }


    @Override
    protected void showCurrentLocation(@NonNull final GenericMarkerOption markerOption) {
        // Tolerates the null marker on the first call, since removeMarkerFromMap checks for null.
        removeMarkerFromMap(currentLocationMarker);
        currentLocationMarker = (Marker) addMarkerToMap(markerOption);
    }

    /**
     * The association entry is removed even when marker is null; HashMap accepts a null key.
     */
    protected void removeMarkerFromMap(@Nullable Marker marker) {
        if (marker != null)
            marker.remove();
        markerAssociationList.remove(marker);
    }


    @Override
    public void onMapClick(LatLng location) {
        // Converts the Google LatLng to a GenericLatLng and passes it to the parent's overload.
        onMapClick(OnlineMapHelper.generateGenericLatLng(location));
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Bus markers, by tag type ignoring case, go to onBusMarkerClick and the camera animates
        // to them at zoom 15; any other marker goes to the parent with its recorded option, which
        // is null for an unrecorded marker.
        if (markerAssociationList.get(marker) != null && markerAssociationList.get(marker).getMarkerTag() !=null
                && markerAssociationList.get(marker).getMarkerTag().getType() != null && markerAssociationList.get(marker).getMarkerTag().getType().equalsIgnoreCase("bus") ) {
            onBusMarkerClick(marker);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15);
            googleMap.animateCamera(cameraUpdate);
        } else {
            if (marker != searchedMarker) {
                onMarkerClick(markerAssociationList.get(marker));
            }else{
                // The searched marker alone uses the overload with false.
                onMarkerClick(markerAssociationList.get(marker), false);
            }

        }

        // Returning true consumes the click, so GoogleMap skips its default centring and info
        // window.
        return true;
    }

    /**
     * Each lifecycle override below forwards to the MapView after the activity's own handling.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending bus-icon removal keeps it from running after the map is
        // destroyed.
        if (busIconRemoveHandler != null)
            busIconRemoveHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNetworkStateChange(@NonNull final NetworkStateEvent networkStateEvent) {

        // Removing the sticky event stops it from being delivered again to later subscribers.
        NetworkStateEvent mainStickyEvents = EventBus.getDefault().getStickyEvent(NetworkStateEvent.class);
        // Better check that an event was actually posted before
        if (mainStickyEvents != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(mainStickyEvents);
        }
        if (!networkStateEvent.isConnected()) {
            // On disconnect, confirming opens OfflineMapActivity and finishes this one; the other
            // button only dismisses the dialog.
            DialogUtil.getDialog(this, getResources().getString(R.string.switch_Offline), (dialog -> {
                dialog.dismiss();
                startActivity(new Intent(this, OfflineMapActivity.class));
                this.finish();
            }), (Dialog::dismiss)).show();
        }
        Log.d(TAG, "onMessageEvent: " + (networkStateEvent.isConnected() ? "Connected" : "Disconnected"));

    }
}

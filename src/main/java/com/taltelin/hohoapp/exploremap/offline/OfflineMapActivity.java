/*
 * Shows a map of London from a local MBTiles file, with a web tile layer as a second source, and
 * implements the generic map screen's place and remove operations on top of it. Each kind of point
 * gets its own marker overlay held in a field. Each place call first removes that kind's old
 * overlay, builds markers through OfflineMapHelper and adds a new overlay whose tap listener
 * reports back to the superclass through onMarkerClick or onMapClick. Wishlist and purchase layers
 * take matching markers out of the attraction, river boat and restaurant layers while shown and
 * hand them back when removed. Bus icons remove themselves after a delay posted on a Handler, and
 * a sticky network event toggles an online indicator.
 */
package com.taltelin.hohoapp.exploremap.offline;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.exploremap.generic.GenericLatLng;
import com.taltelin.hohoapp.exploremap.generic.GenericMapActivity;
import com.taltelin.hohoapp.exploremap.generic.GenericMarkerOption;
import com.taltelin.hohoapp.exploremap.generic.GenericPolylineOption;
import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.network.NetworkStateEvent;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for offline mapping implementation
 */
public class OfflineMapActivity extends GenericMapActivity {

    /**
     * Log tag; the marker tap logs below use it.
     */
    private static final String TAG = OfflineMapActivity.class.getSimpleName();

    /**
     * Applied in init after replaceMapView has centred on the tile provider's centre, so this
     * point is where the map opens.
     */
    private static final LatLng london = new LatLng(51.507351, -0.127758);
    /**
     * Name of the MBTiles file passed to replaceMapView; its "mbtiles" suffix is what selects the
     * tile-layer branch there.
     */
    private static final String mbTile = "london16.mbtiles";

    // MapBox map Object
    private MapView mapView;

    // Location marker
    private Marker currentLocationMarker;

    // MapBox PathOverlay
    private List<PathOverlay> pathOverlayWalkingTourList;
    /**
     * Bus route lines build up across calls to placeBusRoutes(GenericPolylineOption) and are
     * cleared only by removeBusRoutes.
     */
    private List<PathOverlay> pathOverlayWalkingBusRoute;

    // MapBox ItemizedIconOverlay
    private ItemizedIconOverlay itemizedIconOverlayAttraction; // ATTRACTION MARKER
    private ItemizedIconOverlay itemizedIconOverlayRiverBoat; // RIVER BOAT MARKER
    private ItemizedIconOverlay itemizedIconOverlayRestaurant; // RESTAURANT MARKER
    /**
     * While this layer exists, markers with the same id and type are taken out of the attraction,
     * river boat and restaurant layers; removeWishList puts them back.
     */
    private ItemizedIconOverlay itemizedIconOverlayWishList; // WISH LIST MARKER
    /**
     * While this layer exists, matching markers are taken out of the wishlist and the three
     * category layers; removePurchase sends them back by wishlist membership and type.
     */
    private ItemizedIconOverlay itemizedIconOverlayPurchase; // PURCHASE MARKER
    private ItemizedIconOverlay itemizedIconOverlayWalkingTour; // WALKING TOUR MARKER
    /**
     * Replaced on each placeBusIconList call and cleared again by busIconRemoveHandler after
     * REMOVE_BUS_ICON_TIME.
     */
    private ItemizedIconOverlay itemizedIconOverlayBusIcon; // BUS ICON MARKER
    /**
     * Rebuilt on every placeBusRoutes(GenericMarkerOption) call and keeps all earlier markers, so
     * it grows until removeBusRoutes.
     */
    private ItemizedIconOverlay itemizedIconOverlayBusRoute; // BUS ROUTE MARKER
    private ItemizedIconOverlay itemizedIconOverlayDebug; // DEBUG MARKER
    /**
     * Holds at most one marker; placeSelectedMarker replaces it and then centres the map on it.
     */
    private ItemizedIconOverlay itemizedIconOverlaySelected; // SELECTED MARKER
    /**
     * Holds at most one marker; unlike the selected layer, placing it does not move the map.
     */
    private ItemizedIconOverlay itemizedIconOverlaySearched; // SEARCHED MARKER

    /**
     * Created lazily on the first non-empty bus icon placement, so it is bound to the looper of
     * the thread that made that call.
     */
    Handler busIconRemoveHandler;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mappingWidget must run before init, because init and every later call use the mapView
        // field that mappingWidget sets.
        super.onCreate(savedInstanceState);
        // Loading map
        mappingWidget();
        // Initializing MapBox
        init(savedInstanceState);
    }

    /**
     * Screen tracking runs on each resume, not just on create, so returning to this screen is
     * counted again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.screenTracking( OfflineMapActivity.this, GoogleAnalyticsTags.Tracking.MAPOFFLINE, "", "");
    }

    /**
     * Inflates the offline map layout, keeps its MapView, and hands the root view to the
     * superclass, which places it on screen.
     */
    private void mappingWidget() {

        // No parent is passed, so the root view gets no layout params from a container here;
        // super.setMap decides where it goes.
        View rootView = getLayoutInflater().inflate(R.layout.activity_offline_map, null);
        mapView = rootView.findViewById(R.id.map);
        super.setMap(rootView);
    }

    /**
     * Initializing map and preparing markers
     * @param savedInstanceState
     */
    private void init(@Nullable Bundle savedInstanceState) {
        // Tile sources have to be set before the centre below, because replaceMapView ends by
        // centring on the tile provider's centre and resetting the zoom.
        replaceMapView(mbTile);

        // The calls chain because each setter returns the MapView; FOLLOW keeps the view tracking
        // the user's location once it is known.
        mapView
                .setUserLocationEnabled(true)
                .setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);

        // Set center
        mapView.setCenter(london);
        // Only the tap on an empty map is passed on; the other gestures do nothing.
        mapView.setVisibility(View.VISIBLE);

        // Add a map listeners
        mapView.setMapViewListener(new MapViewListener() {
            @Override
            public void onShowMarker(MapView mapView, Marker marker) {
            }

            @Override
            public void onHideMarker(MapView mapView, Marker marker) {
            }

            @Override
            public void onTapMarker(MapView mapView, Marker marker) {
            }

            @Override
            public void onLongPressMarker(MapView mapView, Marker marker) {
            }

            @Override
            public void onTapMap(MapView mapView, ILatLng iLatLng) {
                // Converts the Mapbox ILatLng into the generic type so the superclass handles the
                // tap without depending on Mapbox.
                OfflineMapActivity.this.onMapClick(OfflineMapHelper.generateGenericLatLng(iLatLng));
            }

            @Override
            public void onLongPressMap(MapView mapView, ILatLng iLatLng) {
            }
        });

        // Lets the superclass start its place calls now that the map, tile sources and listener
        // are ready.
        onMapReady();
    }

    /**
     * Rewriting mapView in case of TileLayer uses
     * @param mapUrl
     */
    private void replaceMapView(String mapUrl) {
        // Stays null when the name is not an MBTiles file, so setScrollableAreaLimit gets null and
        // the scroll area comes only from the branch below.
        BoundingBox box = null;
        // Matching ignores case, so "LONDON16.MBTILES" takes this branch as well.
        if (mapUrl.toLowerCase().endsWith("mbtiles")) {
            MBTilesLayer mbTilesLayer = new MBTilesLayer(this, mapUrl);

            // The web layer covers zoom levels 1 to 16 and sits after the MBTiles layer in the
            // source array below.
            final TileLayer mapQuest = new WebSourceTileLayer("mapquest", "http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.png") // {z}/{x}/{y}
                    .setName(getResources().getString(R.string.mapquest_open_aerial))
                    .setAttribution(getResources().getString(R.string.title_courtesy))
                    .setMinimumZoomLevel(1)
                    .setMaximumZoomLevel(16);

            // Sets both layers as the map's tile source; the provider's zoom range and centre read
            // below come from this source.
            mapView.setTileSource(new ITileLayer[] { mbTilesLayer, mapQuest });
            // The MBTiles bounds become the limit on how far the map can scroll.
            box = mbTilesLayer.getBoundingBox();
        }
        mapView.setScrollableAreaLimit(box);
        // Zoom limits are read back from the tile provider, so they come from the layers set above
        // and not from fixed numbers.
        mapView.setMinZoomLevel(mapView.getTileProvider().getMinimumZoomLevel());
        mapView.setMaxZoomLevel(mapView.getTileProvider().getMaximumZoomLevel());
        mapView.setCenter(mapView.getTileProvider().getCenterCoordinate());
        mapView.setZoom(0); // reset to min zoom level
    }

    /**
     * Returns the Marker from MapView.addMarker as an Object so the superclass stays independent
     * of Mapbox; showCurrentLocation casts it back.
     */
    @Override
    protected Object addMarkerToMap(@NonNull GenericMarkerOption markerObj) {
        // Add marker into map
        return mapView.addMarker(OfflineMapHelper.generateMapMarker(markerObj, this));
    }

    /**
     * Keeps at most one location marker: the previous one is removed before the new one is added
     * and stored in currentLocationMarker.
     */
    @Override
    protected void showCurrentLocation(@NonNull GenericMarkerOption userCurrentLocation) {
        // Add marker
        if (currentLocationMarker != null) {
            // Remove marker - required when update new marker
            mapView.removeMarker(currentLocationMarker);
        }

        // Adding marker
        currentLocationMarker = (Marker) addMarkerToMap(userCurrentLocation);
    }

    /**
     * Replaces the attraction layer. When the helper returns no markers, no overlay is added and
     * the field stays null after removeAttraction.
     */
    @Override
    protected void placeAttractions(@NonNull List<GenericMarkerOption> attractionList) {
        // Remove marker - Removing Attractions layer
        removeAttraction();
        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(attractionList, this);
        // With an empty list nothing is added, so later removeMarkersFromExistingLayer and
        // addMarkersToExistingLayer calls on this layer do nothing.
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayAttraction =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();

                                // getRelatedObject is dereferenced here, so every attraction
                                // marker from the helper is expected to carry a related object.
                                Log.d(TAG, "Attraction onItemSingleTapUp: " + item.getRelatedObject().toString());
                                // The index is the marker's position in the overlay. Markers added
                                // later by removeWishList or removePurchase sit past the end of
                                // attractionList, so a tap on one closes tooltips but reports no
                                // click.
                                if (index < attractionList.size()) {
                                    // Call super override
                                    OfflineMapActivity.this.onMarkerClick(attractionList.get(index));
                                }
                                // Returning true consumes the tap, so the map's onTapMap does not
                                // also fire for it.
                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                // Returning false leaves long presses to other handlers.
                                return false;
                            }
                        });
            mapView.addItemizedOverlay(itemizedIconOverlayAttraction);
        }
    }

    /**
     * Same replace-then-add pattern as placeAttractions, for the river boat layer.
     */
    @Override
    protected void placeRiverBoat(@NonNull List<GenericMarkerOption> riverboatList) {
        // Remove marker - Removing River boat layer
        removeRiverBoat();
        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(riverboatList, this);
        // If there are no markers, the river boat field stays null and no overlay is added.
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayRiverBoat =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();

                                // Call super override
                                if (index < riverboatList.size()) {
                                    // Only indices inside the list passed to this call are
                                    // reported; markers appended to the layer later are ignored on
                                    // tap.
                                    OfflineMapActivity.this.onMarkerClick(riverboatList.get(index));
                                }
                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                return false;
                            }
                        });
            mapView.addItemizedOverlay(itemizedIconOverlayRiverBoat);
        }
    }

    /**
     * Same replace-then-add pattern as placeAttractions, for the restaurant layer.
     */
    @Override
    protected void placeRestaurants(@NonNull List<GenericMarkerOption> restaurantList) {
        // Remove marker - Removing Restaurant layer
        removeRestaurants();
        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(restaurantList, this);
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayRestaurant =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();

                                // Call super override
                                if(index<restaurantList.size()){
                                    // As with the other category layers, markers put back later
                                    // from the wishlist or purchase layers are not reported.
                                    OfflineMapActivity.this.onMarkerClick(restaurantList.get(index));
                                }

                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                return false;
                            }
                        });
            mapView.addItemizedOverlay(itemizedIconOverlayRestaurant);
        }
    }


    /**
     * Passes straight to the superclass; every overlay tap listener in this class reaches the
     * superclass through this method.
     */
    @Override
    protected void onMarkerClick(@NonNull GenericMarkerOption markerObj) {

        super.onMarkerClick(markerObj);
    }

    /**
     * Only centres the map on the converted position; the zoom is left as is and isPathDrawn does
     * not change what happens here.
     */
    @Override
    protected void moveToLocation(@NonNull GenericLatLng position, boolean isPathDrawn) {
        mapView.setCenter(OfflineMapHelper.generateLatLng(position));
    }

    /**
     * Order matters: the old wishlist layer is removed first, which hands its markers back to the
     * category layers. Then every marker whose id and type match the new list is taken out of
     * them, so none appears twice.
     */
    @Override
    protected void placeWishList(@NonNull List<GenericMarkerOption> wishListMarkerList) {
        // Remove marker - Removing WishList layer
        removeWishList();

        // Remove all similar marker from attraction, river boat and restaurant layers
        removeMarkersFromExistingLayer(itemizedIconOverlayAttraction, wishListMarkerList);
        // Matching ignores case on both id and type; a null layer is skipped.
        removeMarkersFromExistingLayer(itemizedIconOverlayRiverBoat, wishListMarkerList);
        removeMarkersFromExistingLayer(itemizedIconOverlayRestaurant, wishListMarkerList);
        // MapView Redraw.
        mapView.invalidate();

        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(wishListMarkerList, this);
        // The wishlist layer is created only when there are markers; otherwise the field stays
        // null, as removeWishList left it.
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayWishList =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();

                                Log.d(TAG, "Wishlist onItemSingleTapUp: " + item.getRelatedObject());
                                // Call super override
                                if(index < wishListMarkerList.size()) {
                                    // The marker at a tapped index is reported as the option at
                                    // the same index of this call's list; markers added later by
                                    // removePurchase fall past its end and are not reported.
                                    OfflineMapActivity.this.onMarkerClick(wishListMarkerList.get(index));
                                }

                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                return false;
                            }
                        });
            mapView.addItemizedOverlay(itemizedIconOverlayWishList);
        }
    }

    /**
     * removePurchase runs first and hands the old purchase markers back. Then matches for the new
     * list are taken out of the wishlist and the three category layers, so a purchased place is
     * shown only in the purchase layer.
     */
    @Override
    protected void placePurchase(@NonNull List<GenericMarkerOption> purchaseMarkerList) {
        // Remove marker - Removing Purchase layer
        removePurchase();

        // Remove all similar marker from Wishlist and Other marker list
        removeMarkersFromExistingLayer(itemizedIconOverlayWishList, purchaseMarkerList);
        // The wishlist layer is cleared before the category layers; a null layer is skipped.
        removeMarkersFromExistingLayer(itemizedIconOverlayAttraction, purchaseMarkerList);
        removeMarkersFromExistingLayer(itemizedIconOverlayRiverBoat, purchaseMarkerList);
        removeMarkersFromExistingLayer(itemizedIconOverlayRestaurant, purchaseMarkerList);
        // MapView Redraw.
        mapView.invalidate();

        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(purchaseMarkerList, this);
        // With no markers, the purchase layer is not created and the field stays null.
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayPurchase =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();

                                // The log text reads "Wishlist", but the tap came from the
                                // purchase layer.
                                Log.d(TAG, "Wishlist onItemSingleTapUp: " + item.getRelatedObject().toString());
                                // Call super override
                                if(index < purchaseMarkerList.size()) {
                                    OfflineMapActivity.this.onMarkerClick(purchaseMarkerList.get(index));
                                }

                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                return false;
                            }
                        });
            mapView.addItemizedOverlay(itemizedIconOverlayPurchase);
        }
    }

    /**
     * Replaces both the walking tour markers and their lines; removeWalkingTours clears both
     * before new ones are built.
     */
    @Override
    protected void placeWalkingTours(@NonNull List<GenericMarkerOption> walkingTourMarkerList,
            @NonNull List<GenericPolylineOption> walkingTourPolylineList) {
        // Remove marker - Removing WalkingTours layer
        removeWalkingTours();
        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(walkingTourMarkerList, this);
        // Markers are optional: with an empty marker list only the lines are drawn.
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayWalkingTour =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();

                                // Call super override
                                OfflineMapActivity.this.onMarkerClick(walkingTourMarkerList.get(index));
                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                return false;
                            }
                        });
            mapView.addItemizedOverlay(itemizedIconOverlayWalkingTour);
        }

        // Adding all polyline
        pathOverlayWalkingTourList = generatePathOverlayList(walkingTourPolylineList);
        // Each line is its own overlay; the list is kept so removeWalkingTours can remove each
        // one.
        for (PathOverlay pathOverlay : pathOverlayWalkingTourList) {
            mapView.addOverlay(pathOverlay);
        }
    }

    /**
     * Directions are not drawn on this map; the call does nothing, and neither does
     * removeDirection.
     */
    @Override
    protected void placeDirection(@NonNull List<GenericMarkerOption> attractionList, @NonNull List<GenericPolylineOption> directionList) {
    }

    /**
     * Adds one marker to the bus route layer. The overlay is rebuilt with the new marker first and
     * the earlier ones after it: three calls with A, B, C leave the order C, A, B, since each
     * rebuild puts the new marker in front of the last rebuild's order.
     */
    @Override
    protected void placeBusRoutes(@NonNull GenericMarkerOption busRouteMarker) {
        // Generate marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(Collections.singletonList(busRouteMarker), this);
        // The old overlay's markers are read before it is removed, so the rebuilt overlay keeps
        // them.
        if (itemizedIconOverlayBusRoute != null) {
            // Add previous marker to current list
            final List<Marker> previousMarkerObjectList = getMarkerList(itemizedIconOverlayBusRoute);
            // getMarkerList always returns a list, so this null check never stops the add here.
            if (previousMarkerObjectList != null) markerObjectList.addAll(previousMarkerObjectList);
            // Remove previous present layer.
            mapView.removeOverlay(itemizedIconOverlayBusRoute);
        }
        // Add marker
        itemizedIconOverlayBusRoute = new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            // The listener captures markerObjectList, the list this overlay was
                            // built from, so the tapped index maps straight back to a marker; it
                            // is turned into a generic option with the grey pin icon before being
                            // reported.
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();

                                // Call super override
                                OfflineMapActivity.this.onMarkerClick(OfflineMapHelper.generateGenericMarkerOption(markerObjectList.get(index), R.drawable.pin_grey));
                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                return false;
                            }
                        });
        mapView.addItemizedOverlay(itemizedIconOverlayBusRoute);
    }

    /**
     * Adds one bus route line without removing earlier ones; the list is created on first use so
     * removeBusRoutes can remove them all later.
     */
    @Override
    protected void placeBusRoutes(@NonNull GenericPolylineOption busRoutePolyline) {
        if (pathOverlayWalkingBusRoute == null) pathOverlayWalkingBusRoute = new ArrayList<>();
        PathOverlay pathOverlay = generatePathOverlay(busRoutePolyline);
        pathOverlayWalkingBusRoute.add(pathOverlay);
        mapView.addOverlay(pathOverlay);
    }

    /**
     * Same replace-then-add pattern as the category layers, for debug markers.
     */
    @Override
    protected void placeDebugMarkers(@NonNull List<GenericMarkerOption> debugMarkerList) {
        // Removing Debug layer
        removeDebugMarkers();
        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(debugMarkerList, this);
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayDebug =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index,
                                    @NonNull Marker item) {
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();
                                // Call super override
                                if (index < debugMarkerList.size()) {
                                    OfflineMapActivity.this.onMarkerClick(debugMarkerList.get(index));
                                }
                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index,
                                    @NonNull Marker item) {
                                return false;
                            }
                        });

            mapView.addItemizedOverlay(itemizedIconOverlayDebug);
        }
    }

    /**
     * Converts each generic polyline into a path overlay, keeping input order; an empty input
     * gives an empty list.
     */
    private List<PathOverlay> generatePathOverlayList(
            @NonNull List<GenericPolylineOption> polylineOptionList) {
        List<PathOverlay> pathOverlayList = new ArrayList<>(polylineOptionList.size());
        for (GenericPolylineOption polylineOption : polylineOptionList) {
            pathOverlayList.add(generatePathOverlay(polylineOption));
        }

        return pathOverlayList;
    }

    /**
     * Colour and width come from the generic option; every point is converted to a Mapbox LatLng
     * in its original order.
     */
    private PathOverlay generatePathOverlay(GenericPolylineOption polylineOption) {
        PathOverlay pathOverlay = new PathOverlay(polylineOption.getColor(), polylineOption.getWidth());
        for (GenericLatLng latLng : polylineOption.getGenericLatLngList()) {
            pathOverlay.addPoint(OfflineMapHelper.generateLatLng(latLng));
        }
        return pathOverlay;
    }

    /**
     * The field is cleared after removal, so the next placement and the null checks in the
     * wishlist and purchase code see no attraction layer.
     */
    @Override
    public void removeAttraction() {
        mapView.removeOverlay(itemizedIconOverlayAttraction);
        itemizedIconOverlayAttraction = null;
    }

    /**
     * Clears the river boat layer and its field, as removeAttraction does for attractions.
     */
    @Override
    public void removeRiverBoat() {
        mapView.removeOverlay(itemizedIconOverlayRiverBoat);
        itemizedIconOverlayRiverBoat = null;
    }

    /**
     * Clears the restaurant layer and its field, as removeAttraction does for attractions.
     */
    @Override
    public void removeRestaurants() {
        mapView.removeOverlay(itemizedIconOverlayRestaurant);
        itemizedIconOverlayRestaurant = null;
    }

    /**
     * Nothing to remove, because placeDirection draws nothing.
     */
    @Override
    public void removeDirection() {
    }

    /**
     * Removes the marker overlay and each line, then clears both fields so a repeat call finds no
     * lines to remove.
     */
    @Override
    public void removeWalkingTours() {
        mapView.removeOverlay(itemizedIconOverlayWalkingTour);
        removeOverlayList(pathOverlayWalkingTourList);
        itemizedIconOverlayWalkingTour = null;
        pathOverlayWalkingTourList = null;
    }

    /**
     * Clears the layer and lines that the placeBusRoutes overloads built up, so the next bus route
     * call starts from an empty layer.
     */
    @Override
    public void removeBusRoutes() {
        mapView.removeOverlay(itemizedIconOverlayBusRoute);
        removeOverlayList(pathOverlayWalkingBusRoute);
        itemizedIconOverlayBusRoute = null;
        pathOverlayWalkingBusRoute = null;
    }

    /**
     * Clears the debug layer and its field.
     */
    @Override
    protected void removeDebugMarkers() {
        mapView.removeOverlay(itemizedIconOverlayDebug);
        itemizedIconOverlayDebug = null;
    }

    // Place the selected marker and move to its position.
    @Override
    protected void placeSelectedMarker(@NonNull GenericMarkerOption selectedMarker) {
        // Removing Selected layer
        removeSelectedMarker();
        // Add marker
        List<GenericMarkerOption> markerOptionsList =
                Collections.singletonList(selectedMarker);
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(markerOptionsList, this);

        // The layer is built even for this single marker; no empty-list check is needed because
        // the list holds exactly one option.
        itemizedIconOverlaySelected = new ItemizedIconOverlay(this, markerObjectList,
                new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                    @Override
                    public boolean onItemSingleTapUp(int index,
                            @NonNull Marker item) {
                        OfflineMapActivity.this.mapView.closeCurrentTooltip();
                        item.closeToolTip();
                        if (index < markerOptionsList.size()) {
                            OfflineMapActivity.this.onMarkerClick(markerOptionsList.get(index));
                        }
                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(int index,
                            @NonNull Marker item) {
                        return false;
                    }
                });
        // The overlay is added before the move, so the marker is already on the map when it is
        // centred.
        mapView.addItemizedOverlay(itemizedIconOverlaySelected);

        // Move to Location
        moveToLocation(selectedMarker.getPosition(), false);
    }

    // Remove the selected marker layer if present
    @Override
    protected void removeSelectedMarker() {
        // Guarded by a null check, so calling this when nothing is selected does nothing.
        if (itemizedIconOverlaySelected != null) {
            mapView.removeOverlay(itemizedIconOverlaySelected);
            itemizedIconOverlaySelected = null;
        }
    }

    // Place the searched marker in its own layer
    @Override
    protected void placeSearchedMarker(@NonNull GenericMarkerOption selectedMarker) {
        // Removing previous Searched layer
        removeSearchedMarker();
        // Add marker
        List<GenericMarkerOption> markerOptionsList =
                Collections.singletonList(selectedMarker);
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(markerOptionsList, this);

        // The searched marker has its own layer, so it can be shown next to a selected marker
        // without replacing it.
        itemizedIconOverlaySearched = new ItemizedIconOverlay(this, markerObjectList,
                new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                    @Override
                    public boolean onItemSingleTapUp(int index,
                            @NonNull Marker item) {
                        OfflineMapActivity.this.mapView.closeCurrentTooltip();
                        item.closeToolTip();
                        if (index < markerOptionsList.size()) {
                            // Uses the two-argument onMarkerClick overload with false, unlike
                            // every other layer, which uses the one-argument form.
                            OfflineMapActivity.this.onMarkerClick(markerOptionsList.get(index), false);
                        }
                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(int index,
                            @NonNull Marker item) {
                        return false;
                    }
                });
        mapView.addItemizedOverlay(itemizedIconOverlaySearched);
    }

    /**
     * Guarded by a null check, so a repeat call does nothing.
     */
    @Override
    protected void removeSearchedMarker() {
        if (itemizedIconOverlaySearched != null) {
            mapView.removeOverlay(itemizedIconOverlaySearched);
            itemizedIconOverlaySearched = null;
        }
    }


    /**
     * Replaces the bus icon layer and schedules its removal; each call restarts the timer so the
     * icons last the full delay from the latest update.
     */
    @Override
    protected void placeBusIconList(@NonNull List<GenericMarkerOption> busIconList) {
        // Cancels any removal still pending from an earlier call; without this, the old timer
        // could remove the new icons early.
        if (busIconRemoveHandler != null) {
            // Removing all callback if any.
            busIconRemoveHandler.removeCallbacksAndMessages(null);
        }
        // Removing Bus Icon layer
        removeBusIcon();
        // Add marker
        ArrayList<Marker> markerObjectList = OfflineMapHelper.
                generateMapMarkerList(busIconList, this);

        // With no markers, no overlay is added and no removal is scheduled.
        if (markerObjectList.size() > 0) {
            itemizedIconOverlayBusIcon =
                new ItemizedIconOverlay(this, markerObjectList,
                        new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
                            @Override
                            public boolean onItemSingleTapUp(int index, @NonNull Marker item) {
                                // Close current view
                                OfflineMapActivity.this.mapView.closeCurrentTooltip();
                                item.closeToolTip();
                                // A bus icon tap is reported as a map click at the icon's point,
                                // not as a marker click. The marker is then selected and the map
                                // centres on it at zoom 15.
                                if (index < busIconList.size()) {
                                    // Notify map click at the marker position
                                    OfflineMapActivity.this.onMapClick(OfflineMapHelper.generateGenericLatLng(item.getPoint()));
                                    // Highlight Marker - For bus icon marker customization
                                    OfflineMapActivity.this.mapView.selectMarker(item);
                                    OfflineMapActivity.this.mapView.setCenter(item.getPoint());
                                    OfflineMapActivity.this.mapView.setZoom(15);
                                }
                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(int index, @NonNull Marker item) {
                                return false;
                            }
                        });
            // The removal is posted only after the overlay has been added.
            mapView.addItemizedOverlay(itemizedIconOverlayBusIcon);

            // Setup time to remove busIcon
            if (busIconRemoveHandler == null) busIconRemoveHandler = new Handler();
            // REMOVE_BUS_ICON_TIME is not defined in this class, so it comes from the superclass;
            // removeBusIcon then runs on the Handler's looper once the delay has passed.
            busIconRemoveHandler.postDelayed(this::removeBusIcon, REMOVE_BUS_ICON_TIME);
        }
    }

    /**
     * Can run from the delayed Handler post, so it checks both mapView and the overlay before
     * removing; the field is cleared in every case.
     */
    @Override
    public void removeBusIcon() {
        // Checking mapView here stops the delayed post from failing if the map was never set.
        if (mapView != null && itemizedIconOverlayBusIcon != null)
            mapView.removeOverlay(itemizedIconOverlayBusIcon);
        itemizedIconOverlayBusIcon = null;
    }

    /**
     * Removes the wishlist layer and puts its markers back into the attraction, river boat or
     * restaurant layer by type, with that layer's icon, but only into layers that exist.
     */
    @Override
    public void removeWishList() {
        // Returning early keeps the category layers unchanged when no wishlist layer is shown.
        if (itemizedIconOverlayWishList == null) return;

        // Removing WishList layer and returning its markers to the other layers
        mapView.removeOverlay(itemizedIconOverlayWishList);
        // The markers are read after the overlay is taken off the map; the layer object still
        // holds them.
        List<Marker> wishListMarkerObjectList = getMarkerList(itemizedIconOverlayWishList);

        // The helper filters by the "attraction" type and gives the markers the attraction icon.
        // The callback appends them to the layer, and the subscription is disposed right after
        // subscribe returns.
        if (itemizedIconOverlayAttraction != null) {
            OfflineMapHelper
                    .filterMarkerListByType(wishListMarkerObjectList, "attraction",
                            getResources().getDrawable(R.drawable.ic_marker_attraction))
                    .subscribe(markerObjectList -> addMarkersToExistingLayer(itemizedIconOverlayAttraction, markerObjectList))
                    .dispose();
        }

        if (itemizedIconOverlayRiverBoat != null) {
            OfflineMapHelper
                    .filterMarkerListByType(wishListMarkerObjectList, "river boat",
                            getResources().getDrawable(R.drawable.boat))
                    .subscribe(markerObjectList -> addMarkersToExistingLayer(itemizedIconOverlayRiverBoat, markerObjectList))
                    .dispose();
        }

        if (itemizedIconOverlayRestaurant != null) {
            OfflineMapHelper
                    .filterMarkerListByType(wishListMarkerObjectList, "restaurant",
                            getResources().getDrawable(R.drawable.ic_marker_restaurant))
                    .subscribe(markerObjectList -> addMarkersToExistingLayer(itemizedIconOverlayRestaurant, markerObjectList))
                    .dispose();
        }

        // Cleared last, after the markers have been put back, so placeWishList and placePurchase
        // see no wishlist layer afterwards.
        itemizedIconOverlayWishList = null;
    }

    /**
     * Removes the purchase layer and sends its markers back. Markers whose place is in the
     * wishlist database for this user go to the wishlist layer with the wishlist icon; the others
     * go to the category layers by type.
     */
    @Override
    public void removePurchase() {
        // With no purchase layer there is nothing to hand back.
        if (itemizedIconOverlayPurchase == null) return;

        // Removing Purchase layer and returning its markers to the other layers
        mapView.removeOverlay(itemizedIconOverlayPurchase);
        // The list is changed below: markers moved to the wishlist are taken out, so the category
        // filters only see the rest.
        List<Marker> purchaseMarkerObjectList = getMarkerList(itemizedIconOverlayPurchase);

        // The wishlist check runs only while a wishlist layer is shown; otherwise every purchase
        // marker goes to the category layers.
        if (itemizedIconOverlayWishList != null) {
            List<Marker> tmpMarkerObjectList = new ArrayList<>();

            Drawable wishlistIcon = getResources().getDrawable(R.drawable.ic_marker_wishlist);
            // Parse through all element of purchase marker list
            for (int i = purchaseMarkerObjectList.size() - 1; i >= 0; i--) {
                // The loop runs from the last index down, so removing index i does not shift the
                // markers still to be checked.
                Marker wishListMarker = purchaseMarkerObjectList.get(i);

                MarkerTag tag = (MarkerTag) wishListMarker.getRelatedObject();
                // Markers found in the wishlist move to the wishlist layer
                if (wishListOperationsDB.selectDataFromData(tag.getId(), userId, tag.getType())) {
                    // Removed here so the same marker is not also put into a category layer below.
                    purchaseMarkerObjectList.remove(i);
                    // The marker object is reused with a new icon rather than built again.
                    wishListMarker.setMarker(wishlistIcon);

                    tmpMarkerObjectList.add(wishListMarker);
                }
            }
            // Markers are added in the reverse of their purchase-layer order, because the loop ran
            // backwards.
            addMarkersToExistingLayer(itemizedIconOverlayWishList, tmpMarkerObjectList);
        }

        // Only markers not moved to the wishlist reach these filters; each matching type goes to
        // its layer with that layer's icon.
        if (itemizedIconOverlayAttraction != null) {
            OfflineMapHelper
                    .filterMarkerListByType(purchaseMarkerObjectList, "attraction",
                            getResources().getDrawable(R.drawable.ic_marker_attraction))
                    .subscribe(markerObjectList -> addMarkersToExistingLayer(itemizedIconOverlayAttraction, markerObjectList))
                    .dispose();
        }

        if (itemizedIconOverlayRiverBoat != null) {
            OfflineMapHelper
                    .filterMarkerListByType(purchaseMarkerObjectList, "river boat",
                            getResources().getDrawable(R.drawable.boat))
                    .subscribe(markerObjectList -> addMarkersToExistingLayer(itemizedIconOverlayRiverBoat, markerObjectList))
                    .dispose();
        }

        if (itemizedIconOverlayRestaurant != null) {
            OfflineMapHelper
                    .filterMarkerListByType(purchaseMarkerObjectList, "restaurant",
                            getResources().getDrawable(R.drawable.ic_marker_restaurant))
                    .subscribe(markerObjectList -> addMarkersToExistingLayer(itemizedIconOverlayRestaurant, markerObjectList))
                    .dispose();
        }

        // Cleared after the hand-back, so placePurchase and placeWishList see no purchase layer
        // afterwards.
        itemizedIconOverlayPurchase = null;
    }


    // OTHERS
    // To remove all instances of path overlay if exist
    private void removeOverlayList(@Nullable List<PathOverlay> pathOverlayList) {
        // A null list, as after removeWalkingTours or before any bus route line, is skipped.
        if (pathOverlayList != null) {
            for (PathOverlay pathOverlay : pathOverlayList) {
                mapView.removeOverlay(pathOverlay);
            }
        }
    }

    /**
     * Appends markers to the end of the layer, after the ones from its last placement; a null
     * layer, meaning that kind is not shown, drops them.
     */
    private void addMarkersToExistingLayer(@Nullable ItemizedIconOverlay currentMarkerLayer,
            @NonNull List<Marker> markerObjectList) {
        if (currentMarkerLayer != null) {
            for (Marker markerObject : markerObjectList) {
                currentMarkerLayer.addItem(markerObject);
            }
        }
    }

    /**
     * The markers of a layer, in its order (Mapbox 0.7 keeps them in a protected list).
     */
    private static List<Marker> getMarkerList(@NonNull ItemizedIconOverlay layer) {
        // A new list with the layer's markers at the time of the call; later removals from the
        // layer do not change it.
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < layer.size(); i++) markers.add(layer.getItem(i));
        return markers;
    }

    /**
     * Takes out of the layer every marker whose tag id and type match an option, ignoring case,
     * and returns the removed markers; a null layer gives an empty list.
     */
    private List<Marker> removeMarkersFromExistingLayer(@Nullable ItemizedIconOverlay currentMarkerLayer,
            @NonNull List<GenericMarkerOption> genericMarkerOptionList) {
        List<Marker> removedMarkerList = new ArrayList<>();
        if (currentMarkerLayer != null) {
            List<Marker> currentPlaceListInfoList = getMarkerList(currentMarkerLayer);
            // The loop runs from the last index down, so removeItem(i) on the live layer never
            // shifts a marker still to be checked. With matches at 0 and 2 of three, index 2 goes
            // first, then 0, and both indices still point at the right markers.
            for (int i = currentPlaceListInfoList.size() - 1; i >= 0; i--) {
                Marker currentMarker = currentPlaceListInfoList.get(i);
                for (GenericMarkerOption markerOption : genericMarkerOptionList) {
                    MarkerTag tag = (MarkerTag) currentMarker.getRelatedObject();
                    // Check same value entry for avoiding duplicate entry
                    if (markerOption.getId().equalsIgnoreCase(tag.getId()) &&
                            markerOption.getType().equalsIgnoreCase(tag.getType())) {
                        // removeItem returns the marker it took out, and that marker goes into the
                        // returned list.
                        removedMarkerList.add(currentMarkerLayer.removeItem(i));
                        // One match is enough; the break stops the same index from being removed
                        // twice when the options hold duplicates.
                        break;
                    }
                }
            }
        }
        return removedMarkerList;
    }

    // If the online status changes, getting status from bus/event
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNetworkStateChange(@NonNull NetworkStateEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, so the view can be changed directly;
        // being sticky, it also gets the last event posted before this object was registered.
        View onlineIndicator = findViewById(R.id.online_network_indicator);
        onlineIndicator.setVisibility(event.isConnected() ? View.VISIBLE : View.GONE);
        Log.d(TAG, "onMessageEvent: " + (event.isConnected() ? "Connected" : "Disconnected"));
    }
}

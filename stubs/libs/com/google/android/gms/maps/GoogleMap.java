// Stand-in for Google Maps' GoogleMap: keeps in memory the markers, polylines, camera, indoor flag and listeners
// it is given, and draws them on its MapView. Stand-in surface for tests: getMarkers(), getPolylines(),
// performMarkerClick(Marker), performMapClick(LatLng) (getCameraPosition() and isIndoorEnabled() are the library's).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), Projection.MIN_ZOOM);
    private boolean indoorEnabled = true;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        Marker marker = new Marker(options, markers, view::postInvalidate);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view::postInvalidate);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getResources().getDisplayMetrics().density);
        view.postInvalidate();
    }

    /** The in-memory map has no frames to show, so an animation lands at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Stand-in surface: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in surface: the polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /**
     * Stand-in surface: a tap on the marker. The click listener goes first; unless it consumes the click (true),
     * the map's default follows: the info window opens and the camera centres on the marker.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    /** Stand-in surface: a tap on the map away from markers; it closes an open info window, then tells the listener. */
    public void performMapClick(LatLng point) {
        for (Marker marker : getMarkers()) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}

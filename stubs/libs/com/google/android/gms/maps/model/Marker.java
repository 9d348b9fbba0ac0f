// Stand-in for Google Maps' Marker: a marker kept in the in-memory map's marker list; remove() takes it off the
// list, and at most one marker of a map shows its info window at a time.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    private final Runnable onChange;
    private LatLng position;
    private String title;
    private String snippet;
    private final float alpha;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown;
    private Object tag;

    /** Made by the stand-in GoogleMap: mapMarkers is its marker list, onChange redraws the map. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers, Runnable onChange) {
        this.mapMarkers = mapMarkers;
        this.onChange = onChange;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        alpha = options.getAlpha();
        icon = options.getIcon();
    }

    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
        onChange.run();
    }

    /** Shown only for a visible marker on the map that has a title or snippet; hides any other shown one. */
    public void showInfoWindow() {
        if (!visible || (title == null && snippet == null) || !mapMarkers.contains(this)) {
            return;
        }
        for (Marker marker : mapMarkers) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        onChange.run();
    }

    public float getAlpha() {
        return alpha;
    }

    /** Stand-in surface: the image the marker is drawn with, null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        onChange.run();
    }
}

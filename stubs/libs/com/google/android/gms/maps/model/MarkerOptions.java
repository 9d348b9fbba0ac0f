// Stand-in for Google Maps' MarkerOptions: what a new marker starts with.
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps SDK class, this stub is not Parcelable and keeps only position, title, snippet,
 * alpha and icon.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private float alpha = 1.0F;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getAlpha() {
        return alpha;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}

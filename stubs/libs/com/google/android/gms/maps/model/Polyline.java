// Stand-in for Google Maps' Polyline: a line kept in the in-memory map's polyline list until remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mapPolylines;
    private final Runnable onChange;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final int jointType;
    private final boolean geodesic;

    /** Made by the stand-in GoogleMap: mapPolylines is its polyline list, onChange redraws the map. */
    public Polyline(PolylineOptions options, List<Polyline> mapPolylines, Runnable onChange) {
        this.mapPolylines = mapPolylines;
        this.onChange = onChange;
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        width = options.getWidth();
        color = options.getColor();
        jointType = options.getJointType();
        geodesic = options.isGeodesic();
    }

    public void remove() {
        mapPolylines.remove(this);
        onChange.run();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public int getJointType() {
        return jointType;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}

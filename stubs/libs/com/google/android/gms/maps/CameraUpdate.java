// Stand-in for Google Maps' CameraUpdate: a camera move, applied by the in-memory GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this move; bounds are centred and given the largest zoom that fits them in the box. */
    CameraPosition apply(CameraPosition current, float density) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, Float.isNaN(zoom) ? current.zoom : Projection.clampZoom(zoom));
        }
        double west = Projection.worldX(bounds.southwest);
        double east = Projection.worldX(bounds.northeast);
        double north = Projection.worldY(bounds.northeast);
        double south = Projection.worldY(bounds.southwest);
        LatLng centre = Projection.fromWorld((west + east) / 2, (north + south) / 2);
        double tile = 256 * density;
        // Bounds crossing the 180th meridian get a negative width here, so only height sets the
        // zoom and the centre lands opposite; the library fits them across it.
        double fitX = Math.max(1, width - 2 * padding) / (tile * Math.max(east - west, 1e-12));
        double fitY = Math.max(1, height - 2 * padding) / (tile * Math.max(south - north, 1e-12));
        float fitZoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
        return CameraPosition.fromLatLngZoom(centre, Projection.clampZoom(fitZoom));
    }
}

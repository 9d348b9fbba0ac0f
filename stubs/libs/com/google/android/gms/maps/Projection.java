// Stand-in for Google Maps' Projection: Web Mercator between points and screen pixels of the map view, for the
// camera it was taken at (the world is 256 dp wide at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final float MIN_ZOOM = 2.0F;
    static final float MAX_ZOOM = 21.0F;

    private final double centreX;
    private final double centreY;
    private final double scale;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        centreX = worldX(camera.target);
        centreY = worldY(camera.target);
        scale = 256 * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((worldX(location) - centreX) * scale + width / 2.0),
                (int) Math.round((worldY(location) - centreY) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(centreX + (point.x - width / 2.0) / scale, centreY + (point.y - height / 2.0) / scale);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** 0 at longitude -180, 1 at +180. */
    static double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    /** 0 at the north edge of the Mercator world, 1 at the south edge. */
    static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }
}

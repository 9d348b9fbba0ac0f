/*
 * Immutable, serializable latitude and longitude pair, set once in the constructor and read
 * through public final fields.
 */
package com.taltelin.hohoapp.exploremap.generic;

import java.io.Serializable;

public class GenericLatLng implements Serializable {
    public final double latitude;
    public final double longitude;

    public GenericLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

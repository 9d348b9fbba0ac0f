/*
 * Converts an Android Location into a GenericLatLng by copying its latitude and longitude into a
 * new object, leaving the Location unchanged.
 */
package com.taltelin.hohoapp.exploremap.generic;

import android.location.Location;
import android.support.annotation.NonNull;

public class GenericMapHelper {

    @NonNull
    public static GenericLatLng generateGenericLatLng(@NonNull Location location) {
        return new GenericLatLng(location.getLatitude(), location.getLongitude());
    }
}

/*
 * Converts between the app's map-neutral marker, polyline and coordinate models and the Google
 * Maps model types, in both directions. The outgoing methods build MarkerOptions and
 * PolylineOptions from generic options, and every coordinate passes through generateLatLng. The
 * incoming methods rebuild generic marker options from live Marker objects, reading the id and
 * type back from the MarkerTag stored on each marker. All methods are static and keep no state, so
 * the order of calls does not matter.
 */
package com.taltelin.hohoapp.exploremap.online;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.exploremap.generic.GenericLatLng;
import com.taltelin.hohoapp.exploremap.generic.GenericMarkerOption;
import com.taltelin.hohoapp.exploremap.generic.GenericPolylineOption;
import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for facilitate the interations between application's models & GoogleMap
 */

class OnlineMapHelper {
    private static final String TAG = "OnlineMapHelper";

    @NonNull
    static MarkerOptions generateMapMarkerOption(@NonNull GenericMarkerOption option) {
        // Title, alpha and snippet are copied as given. An icon is set below only when one is
        // supplied; otherwise the Maps default marker icon stays.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(generateLatLng(option.getPosition()))
                .title(option.getTitle())
                .alpha(option.getAlpha())
                .snippet(option.getSnippet());
        // check for bitmap icon
        if (option.getBitmapIcon() != null) {
            // A bitmap icon takes precedence, so when both a bitmap and a drawable resource are
            // set, the resource id is ignored.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(option.getBitmapIcon()));
        } else {
            // then check for drawable icon
            int iconRes = option.getIcon();
            // -1 means "no drawable", which leaves the default marker icon in place.
            if (iconRes != -1) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(iconRes));
            }
        }
        return markerOptions;
    }

    @NonNull
    static LatLng generateLatLng(@NonNull GenericLatLng genericLatLng) {
        return new LatLng(genericLatLng.latitude, genericLatLng.longitude);
    }

    @NonNull
    static GenericLatLng generateGenericLatLng(@NonNull LatLng latLng) {
        return new GenericLatLng(latLng.latitude, latLng.longitude);
    }

    @NonNull
    static GenericMarkerOption generateGenericMarkerOption(@NonNull Marker marker, @DrawableRes int iconRes) {
        // The tag must be a MarkerTag attached when the marker was added. A null tag makes getId
        // throw NullPointerException, and any other tag type throws ClassCastException.
        MarkerTag markerTag = (MarkerTag) marker.getTag();
        // A Marker does not expose its icon resource, so the caller supplies iconRes to fill that
        // field.
        return new GenericMarkerOption()
                .id(markerTag.getId())
                .title(marker.getTitle())
                .type(markerTag.getType())
                .position(generateGenericLatLng(marker.getPosition()))
                .icon(iconRes)
                .alpha(marker.getAlpha())
                .snippet(marker.getSnippet())
                .markerTag(markerTag);
    }

    @NonNull
    static List<GenericMarkerOption> generateGenericMarkerOptionList(@NonNull List<Marker> markers, @DrawableRes int drawableRes) {
        // The list is presized to the marker count and keeps input order. Every marker gets the
        // same drawable.
        List<GenericMarkerOption> genericMarkerOptions = new ArrayList<>(markers.size());
        for (Marker marker : markers) {
            genericMarkerOptions.add(generateGenericMarkerOption(marker, drawableRes));
        }
        return genericMarkerOptions;
    }

    @NonNull
    static PolylineOptions generatePolyLineOption(@NonNull GenericPolylineOption option) {
        // Joints are always round and segments are always geodesic, whatever the option says.
        // Points are added in list order.
        final PolylineOptions polylineOptions = new PolylineOptions()
                .width(option.getWidth())
                .color(option.getColor())
                .jointType(JointType.ROUND)
                .geodesic(true);
        for (GenericLatLng genericLatLng : option.getGenericLatLngList()) {
            polylineOptions.add(generateLatLng(genericLatLng));
        }
        return polylineOptions;
    }

}

/*
 * Converts between the app's map-neutral marker types (GenericMarkerOption, GenericLatLng) and
 * Mapbox overlay Markers, and filters Markers by the type kept in their MarkerTag. Going to
 * Mapbox, each marker option becomes a Marker whose related object is its MarkerTag; going back,
 * that tag is read again to recover id and type, so both directions and the filter expect every
 * Marker to carry a MarkerTag. Filtering is lazy: it returns an RxJava Single that emits the
 * matching list once subscribed.
 */
package com.taltelin.hohoapp.exploremap.offline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltelin.hohoapp.exploremap.generic.GenericLatLng;
import com.taltelin.hohoapp.exploremap.generic.GenericMarkerOption;
import com.taltelin.hohoapp.exploremap.generic.model.MarkerTag;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

class OfflineMapHelper {
    @NonNull
    public static Single<List<Marker>> filterMarkerListByType(@NonNull List<Marker> markerList, @NonNull String type) {
        // Passes a null icon, so matching markers keep whatever icon they already have.
        return filterMarkerListByType(markerList, type, null);
    }

    @NonNull
    static Single<List<Marker>> filterMarkerListByType(@NonNull List<Marker> markerList, @NonNull final String type, @Nullable final Drawable markerIcon) {
        Observable<Marker> markerObservable = Observable.fromIterable(markerList).filter(new Predicate<Marker>() {
            @Override
            public boolean test(Marker marker) throws Exception {
                // The cast expects the related object set by generateMapMarker; the type match
                // ignores case, so a tag type "Cafe" passes for "cafe".
                MarkerTag markerTag = (MarkerTag) marker.getRelatedObject();
                return markerTag.getType().equalsIgnoreCase(type);
            }
        });

        // With an icon given, each kept marker's icon is replaced in place, so the Marker objects
        // in the caller's list are changed once the Single runs.
        if (markerIcon != null) {
            markerObservable = markerObservable.map(new Function<Marker, Marker>() {
                @Override
                public Marker apply(Marker marker) throws Exception {
                    marker.setMarker(markerIcon);
                    return marker;
                }
            });
        }

        // Collects the surviving markers in input order; an empty input list or no matches yields
        // an empty list.
        return markerObservable.toList();
    }

    @NonNull
    static LatLng generateLatLng(@NonNull GenericLatLng latLng) {
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    @NonNull
    static GenericLatLng generateGenericLatLng(@NonNull ILatLng latLng) {
        return new GenericLatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @NonNull
    static ArrayList<Marker> generateMapMarkerList(@NonNull List<GenericMarkerOption> markerOptionList, @NonNull Context context) {
        ArrayList<Marker> markerList = new ArrayList<>(markerOptionList.size());
        for (GenericMarkerOption option : markerOptionList) {
            markerList.add(generateMapMarker(option, context));
        }
        return markerList;
    }

    @NonNull
    static Marker generateMapMarker(@NonNull GenericMarkerOption markerOption, @NonNull Context context) {
        // The Mapbox Marker takes title, description and the converted position; the MarkerTag is
        // attached next so later filtering and reverse conversion can read it.
        Marker marker = new Marker(markerOption.getTitle(), markerOption.getDescription(), OfflineMapHelper.generateLatLng(markerOption.getPosition()));
        marker.setRelatedObject(markerOption.getMarkerTag());
        // A bitmap icon wins over a resource id; an id of -1 means no resource, and then no icon
        // is set here.
        if (markerOption.getBitmapIcon() != null) {
            marker.setMarker(new BitmapDrawable(context.getResources(), markerOption.getBitmapIcon()));
        } else if (markerOption.getIcon() != -1) {
            marker.setMarker(context.getResources().getDrawable(markerOption.getIcon()));
        }
        return marker;
    }

    @NonNull
    static GenericMarkerOption generateGenericMarkerOption(@NonNull Marker mapMarker, @DrawableRes int defaultIcon) {
        MarkerTag markerTag = (MarkerTag) mapMarker.getRelatedObject();
        // The reverse conversion uses the given defaultIcon instead of the marker's drawable, and
        // the description is not carried back.
        return new GenericMarkerOption().id(markerTag.getId()).title(mapMarker.getTitle()).type(markerTag.getType())
                .position(generateGenericLatLng(mapMarker.getPoint())).icon(defaultIcon).markerTag(markerTag);
    }

    @NonNull
    static List<GenericMarkerOption> generateGenericMarkerOptionList(@NonNull List<Marker> mapMarkerList, @DrawableRes int defaultIcon) {
        List<GenericMarkerOption> genericMarkerOptionList = new ArrayList<>(mapMarkerList.size());
        for (Marker marker : mapMarkerList) {
            genericMarkerOptionList.add(generateGenericMarkerOption(marker, defaultIcon));
        }
        return genericMarkerOptionList;
    }
}

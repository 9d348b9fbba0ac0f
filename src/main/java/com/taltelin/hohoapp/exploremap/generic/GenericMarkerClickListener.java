/*
 * Callback interface with a single method that receives a clicked marker as its
 * GenericMarkerOption.
 */
package com.taltelin.hohoapp.exploremap.generic;

public interface GenericMarkerClickListener {
    void onMarkerClick(GenericMarkerOption marker);
}

/*
 * Serializable, platform-neutral description of a map polyline: id, width, colour and an ordered
 * list of GenericLatLng points. It is built through the constructors and chained setters that
 * return this, and points are appended with add or addAll in the order the calls are made.
 */
package com.taltelin.hohoapp.exploremap.generic;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenericPolylineOption implements Serializable{

    private String id;
    private float width;
    private int color;
    private List<GenericLatLng> genericLatLngList;

    /**
     * Keeps the given list itself rather than a copy, so later add or addAll calls append to the
     * caller's list.
     */
    public GenericPolylineOption(String id, float width, int color, List<GenericLatLng> genericLatLngList) {
        this.id = id;
        this.width = width;
        this.color = color;
        this.genericLatLngList = genericLatLngList;
    }

    public GenericPolylineOption(){
        // Starts with an empty mutable list so add and addAll can append straight away.
        this("", 0, 0, new ArrayList<>());
    }

    public String getId() {
        return id;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public List<GenericLatLng> getGenericLatLngList() {
        return genericLatLngList;
    }

    public GenericPolylineOption id(String id) {
        this.id = id;
        return this;
    }

    public GenericPolylineOption width(float width) {
        this.width = width;
        return this;
    }

    public GenericPolylineOption color(int color) {
        this.color = color;
        return this;
    }

    public GenericPolylineOption add(@NonNull GenericLatLng... generatedLatLngList){
        // Creates the list only when it is null, for example after the full constructor was given
        // null.
        if(this.genericLatLngList==null){
            this.genericLatLngList = new ArrayList<>();
        }
        this.genericLatLngList.addAll(Arrays.asList(generatedLatLngList));
        return this;
    }

    /**
     * Unlike add, this never creates the list, so it requires the list to be non-null already.
     */
    public GenericPolylineOption addAll(@NonNull Iterable<GenericLatLng> generatedLatLngList){
        for(GenericLatLng latLng: generatedLatLngList) {
            this.genericLatLngList.add(latLng);
        }
        return this;
    }
}

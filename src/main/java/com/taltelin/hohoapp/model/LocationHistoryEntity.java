/*
 * Coordinates are doubles, so unset values read 0.0 rather than null, and 0.0, 0.0 is itself a
 * valid point. The address and date stay text.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A place kept in the directions history (location_history table).
 */
public class LocationHistoryEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int that reads 0 until setId is called; this class has no getter for it.
     */
    private int id;
    private double latitude;
    private double longitude;
    private String locAddress;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocAddress() {
        return locAddress;
    }

    public void setLocAddress(String locAddress) {
        this.locAddress = locAddress;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

/*
 * A plain holder of eleven String fields, each null until set; the setters do no checks. Only the
 * first six fields have getters in this class.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * One bus of the next-buses answer for a stop, with its position when the feed gives one.
 */
public class BusDetail implements Serializable {

    /**
     * Fixed at 1; a stream written under a different value fails to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    /**
     * type and busType are separate fields; neither is derived from the other.
     */
    private String busType;
    /**
     * Both read null when never set, so a caller placing the bus on a map must check both before
     * parsing them.
     */
    private String latitude;
    private String longitude;
    /**
     * displayMsg and message are separate fields; one does not fill the other.
     */
    private String displayMsg;
    private String id;
    private String time;
    private String status;
    private String message;
    private String vehicleNumber;
    private String label;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

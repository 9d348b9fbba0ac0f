/*
 * The bus list starts as an empty ArrayList, so it is null only if setAlBusDetails is given null.
 * The getter returns that same list, so changes a caller makes show up here.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The next buses at a stop, or the message the feed sends instead.
 */
public class NextBusDetailsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<BusDetail> alBusDetails = new ArrayList<>();
    private String message;

    public ArrayList<BusDetail> getAlBusDetails() {
        return alBusDetails;
    }

    public void setAlBusDetails(ArrayList<BusDetail> alBusDetails) {
        this.alBusDetails = alBusDetails;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

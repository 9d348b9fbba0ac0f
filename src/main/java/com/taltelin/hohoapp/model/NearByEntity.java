/*
 * Four String fields, null until set; lat and longi are text that callers must parse, and index
 * has a setter but no getter here.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A nearby place from the nearby-places search, with its coordinates as text.
 */
public class NearByEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String index;
    private String title;
    private String lat;
    private String longi;

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }
}

/*
 * Gson maps the five JSON keys of a home-guide tile onto these fields. The sort order is an int,
 * so a missing key gives 0 instead of null, and a non-numeric value makes Gson fail the whole
 * parse with a syntax error. Setters exist for the screen code, order, image and title but not for
 * status. Status therefore keeps the parsed value.
 */
package com.taltelin.hohoapp.model.homeguide;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a home-guide tile: screen code, order, icon URL, title and A/U/D status.
 */
public class Guidelist implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("screencode")
    @Expose
    private String screencode;
    /**
     * Tiles without an order all read as 0 and tie, so their relative position depends on the sort
     * that is used.
     */
    @SerializedName("sortorder")
    @Expose
    private int sortorder;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * The status stays as parsed because there is no setter. It is compared as text, so case
     * matters unless the caller ignores it.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getScreencode() {
        return screencode;
    }

    public void setScreencode(String screencode) {
        this.screencode = screencode;
    }

    public int getSortorder() {
        return sortorder;
    }

    public void setSortorder(int sortorder) {
        this.sortorder = sortorder;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }
}

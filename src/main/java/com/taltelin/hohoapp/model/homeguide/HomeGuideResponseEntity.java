/*
 * Maps a home-guide reply: Gson reads "lastupdateddate" as a String and "guidelist" as an
 * ArrayList of Guidelist entries, each left null when its key is missing.
 */
package com.taltelin.hohoapp.model.homeguide;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeGuideResponseEntity {

    @SerializedName("lastupdateddate")
    @Expose
    private String lastupdateddate;

    /**
     * The explicit null initializer is the same as the default, so callers must null-check
     * getGuidelist rather than expect an empty list.
     */
    @SerializedName("guidelist")
    @Expose
    private ArrayList<Guidelist> guidelist = null;

    public ArrayList<Guidelist> getGuidelist() {
        return guidelist;
    }

    public void setGuidelist(ArrayList<Guidelist> guidelist) {
        this.guidelist = guidelist;
    }

    public String getLastupdateddate() {
        return lastupdateddate;
    }

    public void setLastupdateddate(String lastupdateddate) {
        this.lastupdateddate = lastupdateddate;
    }


}

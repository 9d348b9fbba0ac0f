/*
 * Gson fills the three fields by reflection from the JSON keys named in @SerializedName, and any
 * key that is absent leaves its field null. Only getters are offered, so a parsed instance is not
 * changed through this class.
 */
package com.taltelin.hohoapp.model.appapgrade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of one app entry of AppUpgrade.json: its device type, version and upgrade messages.
 */
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("devicetype")
    @Expose
    private String devicetype;
    @SerializedName("appversion")
    @Expose
    private String appversion;
    @SerializedName("upgrade")
    @Expose
    private ArrayList<Upgrade> upgrade;

    public String getDevicetype() {
        return devicetype;
    }

    /**
     * The version is text, so comparing two versions as plain strings orders "1.10" before "1.9".
     * Numeric parts need to be compared one by one.
     */
    public String getAppversion() {
        return appversion;
    }

    public ArrayList<Upgrade> getUpgrade() {
        return upgrade;
    }
}

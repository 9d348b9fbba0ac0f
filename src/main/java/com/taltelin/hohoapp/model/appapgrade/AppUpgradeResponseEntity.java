/*
 * Wraps the top-level "app" array, which Gson maps into App objects. getApp returns null when the
 * key is absent, so a caller must check for null before iterating.
 */
package com.taltelin.hohoapp.model.appapgrade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of AppUpgrade.json.
 */
public class AppUpgradeResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("app")
    @Expose
    private ArrayList<App> app;

    public ArrayList<App> getApp() {
        return app;
    }
}

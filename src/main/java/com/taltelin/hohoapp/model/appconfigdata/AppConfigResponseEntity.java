/*
 * Wraps the top-level "data" array, which Gson turns into Data entries. The list is null when the
 * answer lacks the key, so check it before looping.
 */
package com.taltelin.hohoapp.model.appconfigdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of AppConfiguration.json.
 */
public class AppConfigResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    @Expose
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }
}

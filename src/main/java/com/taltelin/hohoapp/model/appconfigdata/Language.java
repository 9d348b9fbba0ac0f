/*
 * Pairs an audio-guide language code with its display name. Gson fills both fields from the "code"
 * and "name" keys, and the constructor lets code build an entry directly. There are no setters, so
 * both values stay as first given.
 */
package com.taltelin.hohoapp.model.appconfigdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an audio-guide language: its code and display name.
 */
public class Language implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

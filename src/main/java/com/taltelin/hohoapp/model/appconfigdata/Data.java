package com.taltelin.hohoapp.model.appconfigdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of one configuration entry: its type (e.g. "tourattraction", "zippassword"), the
 * version that tells when to refresh it, its message and, for audio languages, the languages.
 */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("language")
    @Expose
    private ArrayList<Language> language;

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Language> getLanguage() {
        return language;
    }
}

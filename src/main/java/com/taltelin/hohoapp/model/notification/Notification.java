/*
 * Gson fills a notification's id, title, description, type and timestamp from the keys of the same
 * name, and leaves null any key the answer omits. Every field is a String with a plain getter and
 * setter, so the values pass through unchanged.
 */
package com.taltelin.hohoapp.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a notification; datetime is "yyyy-MM-dd HH:mm:ss".
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Kept as text. Because the layout starts with the year and is zero-padded, plain string
     * comparison orders notifications by time without parsing.
     */
    @SerializedName("datetime")
    @Expose
    private String datetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}

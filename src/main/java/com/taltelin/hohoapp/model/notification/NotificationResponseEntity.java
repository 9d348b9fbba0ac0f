/*
 * Gson fills the list of notifications and the lastupdateddate string from the answer. Either one
 * stays null when its key is missing, and there are no setters to change them afterwards.
 */
package com.taltelin.hohoapp.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of the notification list answer.
 */
public class NotificationResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("notifications")
    @Expose
    private ArrayList<Notification> notifications;
    @SerializedName("lastupdateddate")
    @Expose
    private String lastupdateddate;

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public String getLastupdateddate() {
        return lastupdateddate;
    }
}

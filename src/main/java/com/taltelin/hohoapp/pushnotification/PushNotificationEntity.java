/*
 * Gson maps the payload's "message" key into message and leaves it null when the key is absent.
 * There is no setter, so the value stays as parsed.
 */
package com.taltelin.hohoapp.pushnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a push message's "Message" payload.
 */
public class PushNotificationEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}

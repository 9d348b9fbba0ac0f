package com.taltelin.hohoapp.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the "response" block of a user-API answer.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}

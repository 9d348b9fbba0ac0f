package com.taltelin.hohoapp.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the "error" block of a user-API answer.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("errormessage")
    @Expose
    private String errormessage;

    public String getErrormessage() {
        return errormessage;
    }
}

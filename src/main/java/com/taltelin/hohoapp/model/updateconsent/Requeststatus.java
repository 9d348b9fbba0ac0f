package com.taltelin.hohoapp.model.updateconsent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltelin.hohoapp.model.login.Error;

import java.io.Serializable;

/**
 * Gson model of the update-consent status: its status, and the error when it failed.
 */
public class Requeststatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("error")
    @Expose
    private Error error;

    public String getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }
}

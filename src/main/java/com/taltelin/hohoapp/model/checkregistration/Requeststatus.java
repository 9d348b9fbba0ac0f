/*
 * Gson reads status, response and error from the keys of the same name, and any key that is absent
 * stays null. The error uses the shared login Error model, so its errormessage is read exactly as
 * in the other user-API answers.
 */
package com.taltelin.hohoapp.model.checkregistration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taltelin.hohoapp.model.login.Error;

import java.io.Serializable;

/**
 * Gson model of the check-registration status: its status, and the response or the error.
 */
public class Requeststatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("response")
    @Expose
    private Response response;
    /**
     * Usually set only on failure, so read it only after checking status. Otherwise
     * getErrormessage can be called on null.
     */
    @SerializedName("error")
    @Expose
    private Error error;

    public String getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public Error getError() {
        return error;
    }
}

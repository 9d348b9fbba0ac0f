package com.taltelin.hohoapp.model.dataconsent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the static-content status; the consent texts are in its response.
 */
public class Requeststatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }
}

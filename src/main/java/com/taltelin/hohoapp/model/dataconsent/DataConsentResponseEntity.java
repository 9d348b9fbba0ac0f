/*
 * Wraps the "requeststatus" object of a data-consent reply for Gson; being Serializable, it can be
 * Java-serialized only if any Requeststatus it holds is serializable too.
 */
package com.taltelin.hohoapp.model.dataconsent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataConsentResponseEntity implements Serializable{

    @SerializedName("requeststatus")
    @Expose
    private Requeststatus requeststatus;

    public Requeststatus getRequeststatus() {
        return requeststatus;
    }

    public void setRequeststatus(Requeststatus requeststatus) {
        this.requeststatus = requeststatus;
    }

}

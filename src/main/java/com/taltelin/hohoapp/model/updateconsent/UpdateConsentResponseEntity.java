/*
 * Wraps the "requeststatus" object returned after a consent update; Gson fills the single field
 * from that key, leaving it null when absent.
 */
package com.taltelin.hohoapp.model.updateconsent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateConsentResponseEntity {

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

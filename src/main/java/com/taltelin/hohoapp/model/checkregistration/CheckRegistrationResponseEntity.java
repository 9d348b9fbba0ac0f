/*
 * Wraps the top-level "requeststatus" object of a registration-check reply; Gson fills the single
 * field from that key and leaves it null when the key is missing.
 */
package com.taltelin.hohoapp.model.checkregistration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckRegistrationResponseEntity {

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

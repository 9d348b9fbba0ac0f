/*
 * Wraps the "requeststatus" object of a login reply; Gson fills the one field, and Serializable
 * lets it pass through Java serialization together with that Requeststatus.
 */
package com.taltelin.hohoapp.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponseEntity implements Serializable{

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

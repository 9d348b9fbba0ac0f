/*
 * Carries the "response" object of a registration-check reply as four Strings that Gson fills from
 * the keys in each @SerializedName; absent keys stay null.
 */
package com.taltelin.hohoapp.model.checkregistration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("flagprocess")
    @Expose
    private String flagprocess;

    /**
     * The consent and newsletter flags are kept as text here, unlike the Boolean fields in the
     * login Requeststatus, so checks on them must compare strings and handle null.
     */
    @SerializedName("isconsentgiven")
    @Expose
    private String isconsentgiven;

    @SerializedName("isnewslettersubscribed")
    @Expose
    private String isnewslettersubscribed;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFlagprocess() {
        return flagprocess;
    }

    public void setFlagprocess(String flagprocess) {
        this.flagprocess = flagprocess;
    }

    public String getIsconsentgiven() {
        return isconsentgiven;
    }

    public void setIsconsentgiven(String isconsentgiven) {
        this.isconsentgiven = isconsentgiven;
    }

    public String getIsnewslettersubscribed() {
        return isnewslettersubscribed;
    }

    public void setIsnewslettersubscribed(String isnewslettersubscribed) {
        this.isnewslettersubscribed = isnewslettersubscribed;
    }



}

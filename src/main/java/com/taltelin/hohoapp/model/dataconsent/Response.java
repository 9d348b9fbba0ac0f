/*
 * Holds the "response" object of a data-consent reply: seven Strings that Gson fills from the keys
 * named in each @SerializedName, left null when a key is absent. The getters and setters pass
 * references through unchanged.
 */
package com.taltelin.hohoapp.model.dataconsent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding, removing or
 * retyping a field makes instances serialized before the change fail to read back with
 * InvalidClassException.
 */
public class Response implements Serializable{

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * passwordpolicy and passwordpolicytext are read from separate keys, so one can be present
     * while the other is null.
     */
    @SerializedName("passwordpolicy")
    @Expose
    private String passwordpolicy;

    @SerializedName("passwordpolicytext")
    @Expose
    private String passwordpolicytext;

    @SerializedName("dataconsent")
    @Expose
    private String dataconsent;

    @SerializedName("iagreetext")
    @Expose
    private String iagreetext;

    @SerializedName("footertext")
    @Expose
    private String footertext;

    @SerializedName("dataconsenturl")
    @Expose
    private String dataconsenturl;


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPasswordpolicy() {
        return passwordpolicy;
    }

    public void setPasswordpolicy(String passwordpolicy) {
        this.passwordpolicy = passwordpolicy;
    }

    public String getPasswordpolicytext() {
        return passwordpolicytext;
    }

    public void setPasswordpolicytext(String passwordpolicytext) {
        this.passwordpolicytext = passwordpolicytext;
    }

    public String getDataconsent() {
        return dataconsent;
    }

    public void setDataconsent(String dataconsent) {
        this.dataconsent = dataconsent;
    }

    public String getIagreetext() {
        return iagreetext;
    }

    public void setIagreetext(String iagreetext) {
        this.iagreetext = iagreetext;
    }

    public String getFootertext() {
        return footertext;
    }

    public void setFootertext(String footertext) {
        this.footertext = footertext;
    }

    public String getDataconsenturl() {
        return dataconsenturl;
    }

    public void setDataconsenturl(String dataconsenturl) {
        this.dataconsenturl = dataconsenturl;
    }

}

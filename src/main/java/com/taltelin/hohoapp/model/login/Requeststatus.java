/*
 * Holds the "requeststatus" object of a login reply, filled by Gson from the key in each
 * @SerializedName. Text fields such as status, registeruserid and name sit beside nested Response
 * and Error objects and three Boolean flags. Any key missing from the JSON leaves its field null.
 */
package com.taltelin.hohoapp.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Requeststatus  implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("response")
    @Expose
    private Response response;

    /**
     * registeruserid and flagregister are Strings even where they carry ids or flags, so
     * comparisons on them are textual.
     */
    @SerializedName("registeruserid")
    @Expose
    private String registeruserid;

    @SerializedName("flagregister")
    @Expose
    private String flagregister;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * The flags are boxed Booleans, so a missing key yields null rather than false, and unboxing a
     * getter result in an if or into a boolean variable throws NullPointerException in that case.
     */
    @SerializedName("isconsentgiven")
    @Expose
    private Boolean isconsentgiven;

    @SerializedName("isnewslettersubscribed")
    @Expose
    private Boolean isnewslettersubscribed;

    @SerializedName("passwordchangerequired")
    @Expose
    private Boolean passwordchangerequired;

    /**
     * As the class is Serializable, writing an instance fails with NotSerializableException if the
     * Response or Error it holds is not itself serializable.
     */
    @SerializedName("error")
    @Expose
    private Error error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public String getRegisteruserid() {
        return registeruserid;
    }

    public void setRegisteruserid(String registeruserid) {
        this.registeruserid = registeruserid;
    }

    public String getFlagregister() {
        return flagregister;
    }

    public void setFlagregister(String flagregister) {
        this.flagregister = flagregister;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsconsentgiven() {
        return isconsentgiven;
    }

    public void setIsconsentgiven(Boolean isconsentgiven) {
        this.isconsentgiven = isconsentgiven;
    }

    public Boolean getIsnewslettersubscribed() {
        return isnewslettersubscribed;
    }

    public void setIsnewslettersubscribed(Boolean isnewslettersubscribed) {
        this.isnewslettersubscribed = isnewslettersubscribed;
    }

    public Boolean getPasswordchangerequired() {
        return passwordchangerequired;
    }

    public void setPasswordchangerequired(Boolean passwordchangerequired) {
        this.passwordchangerequired = passwordchangerequired;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

}

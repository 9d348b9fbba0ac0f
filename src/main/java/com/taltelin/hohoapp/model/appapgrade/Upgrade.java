/*
 * Holds one upgrade or in-app message payload as Gson maps it from JSON. Each of the eight String
 * fields takes the value of the key named in its @SerializedName, and the getters and setters only
 * read and replace those references. A key absent from the JSON leaves its field null, so every
 * getter can return null.
 */
package com.taltelin.hohoapp.model.appapgrade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Upgrade {

    @SerializedName("messagetype")
    @Expose
    private String messagetype;
    @SerializedName("messageversion")
    @Expose
    private String messageversion;
    @SerializedName("messagestyle")
    @Expose
    private String messagestyle;
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("positivebutton")
    @Expose
    private String positivebutton;

    @SerializedName("dismissbutton")
    @Expose
    private String dismissbutton;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("messageurl")
    @Expose
    private String messageurl;


    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getMessageversion() {
        return messageversion;
    }

    public void setMessageversion(String messageversion) {
        this.messageversion = messageversion;
    }

    public String getMessagestyle() {
        return messagestyle;
    }

    public void setMessagestyle(String messagestyle) {
        this.messagestyle = messagestyle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPositivebutton() {
        return positivebutton;
    }

    public void setPositivebutton(String positivebutton) {
        this.positivebutton = positivebutton;
    }

    public String getDismissbutton() {
        return dismissbutton;
    }

    public void setDismissbutton(String dismissbutton) {
        this.dismissbutton = dismissbutton;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageurl() {
        return messageurl;
    }

    public void setMessageurl(String messageurl) {
        this.messageurl = messageurl;
    }
}

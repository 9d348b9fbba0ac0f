/*
 * A plain holder with a getter and setter for each field and no logic; all twelve fields are
 * Strings that read null until set.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A bus route: its route files (comma separated), colour, pin and key images, bus type and
 * visibility, from the allroute feed or the allroutes table.
 */
public class AllRouteEntity implements Serializable {

    /**
     * Fixed at 1; a stream written under a different value fails to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String status;
    private String name;
    /**
     * A single String; splitting it is left to callers, who must handle null or empty.
     */
    private String file;
    /**
     * Text only; turning it into a colour value happens in the caller, where a malformed value
     * would fail.
     */
    private String color;
    private String image;
    private String busType;
    /**
     * Stored as text, not a boolean, so visibility is decided by comparing strings.
     */
    private String visible;
    private String keyImage;
    private String keyTitle;
    private String url;
    /**
     * busimage is separate from image and keyImage; setting one fills neither of the others.
     */
    private String busimage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getKeyImage() {
        return keyImage;
    }

    public void setKeyImage(String keyImage) {
        this.keyImage = keyImage;
    }

    public String getKeyTitle() {
        return keyTitle;
    }

    public void setKeyTitle(String keyTitle) {
        this.keyTitle = keyTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBusimage() {
        return busimage;
    }

    public void setBusimage(String busimage) {
        this.busimage = busimage;
    }
}

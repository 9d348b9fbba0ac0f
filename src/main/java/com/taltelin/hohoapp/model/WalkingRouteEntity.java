/*
 * Holds one walking route as seven String fields. WalkingRoutesParser fills them by copying each
 * JSON key of a route into the setter of the same name. Visibility is text rather than a boolean.
 * The type field has a setter but no getter.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A walking route: its route file, colour and visibility.
 */
public class WalkingRouteEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String file;
    private String color;
    private String type;
    /**
     * Kept as text. When the parser's optString finds the key missing it stores "", and nothing
     * here turns the value into a boolean.
     */
    private String visible;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * The parser also sets this field, but it passes the raw JSON "type" value to the database
     * instead of reading it back, since there is no getter.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

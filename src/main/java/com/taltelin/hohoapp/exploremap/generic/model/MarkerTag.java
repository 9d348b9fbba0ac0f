package com.taltelin.hohoapp.exploremap.generic.model;

/**
 * What a map marker stands for: the id and type of its item, and a url (a video url, or null).
 */
public class MarkerTag {
    private String id;
    private String type;
    private String url;

    public MarkerTag(String id, String type, String url) {
        this.id = id;
        this.type = type;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}

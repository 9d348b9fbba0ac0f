/*
 * Plain holder for one audio point's data, kept entirely as strings: an id, a status, latitude and
 * longitude, text, a file reference, a trigger group, a degree, a route, a last-update value and a
 * video URL. Each field has a matching getter and setter that store and return the value
 * unchanged, with no parsing, validation or defaults, so unset fields read as null.
 */
package com.taltelin.hohoapp.model;

public class AllAudioEntity {

    /**
     * All ten values are package-private Strings, so numeric ones such as latitude, longitude and
     * degree must be parsed by callers before any arithmetic.
     */
    String audioId,status,latitude,longitude,audioText,audioFile,audioTriggerGroup,degree,route,lastUpdate;

    String videoUrl;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getAudioText() {
        return audioText;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public String getAudioTriggerGroup() {
        return audioTriggerGroup;
    }

    public void setAudioTriggerGroup(String audioTriggerGroup) {
        this.audioTriggerGroup = audioTriggerGroup;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}

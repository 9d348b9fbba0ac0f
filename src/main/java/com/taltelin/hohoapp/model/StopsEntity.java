/*
 * Describes one map stop using String fields only. Coordinates, the stop number and the audio size
 * are all text, so anyone who needs a number must parse it. Three audio fields hold the clip
 * reference, its size and its text. The last-updated date and the local URL have setters but no
 * getters here.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A bus stop or walking-tour stop from the allstops feed or the stops table.
 */
public class StopsEntity implements Serializable {

    /**
     * Fixed serialization id. Java checks it when an instance is read back and throws
     * InvalidClassException on a mismatch.
     */
    private static final long serialVersionUID = 1L;

    private String status;
    private String id;
    /**
     * Both coordinates are text. Double.parseDouble throws NumberFormatException on an empty or
     * malformed value, and throws NullPointerException on null.
     */
    private String longitude;
    private String lattitude;
    private String title;
    private String type;
    /**
     * Kept as text, so comparing stop numbers as strings puts "10" before "2". Numeric order needs
     * parsing first.
     */
    private String stopNumber;
    private String audioFile;
    /**
     * The size is text with no unit attached.
     */
    private String audioSize;
    private String audioText;
    private String lastUpdatedDate;
    private String localUrl;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLattitude() {
        return lattitude;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(String stopNumber) {
        this.stopNumber = stopNumber;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    public String getAudioText() {
        return audioText;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}

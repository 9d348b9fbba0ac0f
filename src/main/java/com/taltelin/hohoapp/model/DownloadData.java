/*
 * Carries one download update: a tour id, a position, an int value, a DownloadStatus and the
 * DownloadableAudioEntity it concerns. All fields are set once in the constructor and exposed
 * through getters only, though the referenced DownloadableAudioEntity itself still has setters and
 * can change.
 */
package com.taltelin.hohoapp.model;

import com.taltelin.hohoapp.purchase.DownloadStatus;

import java.io.Serializable;

public class DownloadData implements Serializable {

    private int position, values;
    private DownloadStatus status;
    private DownloadableAudioEntity downloadableAudioEntity;
    /**
     * The initializer is overwritten by the single constructor, so getTourId returns whatever was
     * passed, null included.
     */
    private String  tourId="";

    public DownloadData(String tourId,int position, int values, DownloadStatus status, DownloadableAudioEntity downloadableAudioEntity) {
        this.position = position;
        this.values = values;
        this.status = status;
        this.tourId = tourId;
        this.downloadableAudioEntity = downloadableAudioEntity;
    }

    public int getPosition() {
        return position;
    }

    public int getValues() {
        return values;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public DownloadableAudioEntity getDownloadableAudioEntity() {
        return downloadableAudioEntity;
    }

    public String getTourId() {
        return tourId;
    }
}

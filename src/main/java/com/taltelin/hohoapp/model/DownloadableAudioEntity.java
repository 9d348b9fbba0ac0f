/*
 * Tracks the download of one audio file in one language: a URL and language fixed at construction,
 * plus mutable status, percentage and error text. A new instance starts at DownloadStatus.IDEAL
 * with 0 percent and no error; the setters change these with no checks on order or range.
 */
package com.taltelin.hohoapp.model;

import android.support.annotation.NonNull;

import com.taltelin.hohoapp.purchase.DownloadStatus;

import java.io.Serializable;

public class DownloadableAudioEntity implements Serializable {
    private String url,language,error;
    private DownloadStatus currentStatus;

    private int downloadedPercentage;

    public DownloadableAudioEntity(@NonNull String url, @NonNull String language) {
        this.url = url;
        this.language = language;
        currentStatus=DownloadStatus.IDEAL;
        downloadedPercentage=0;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    public DownloadStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(DownloadStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getDownloadedPercentage() {
        return downloadedPercentage;
    }

    /**
     * No range check, so values outside 0 to 100 are stored as given.
     */
    public void setDownloadedPercentage(int downloadedPercentage) {
        this.downloadedPercentage = downloadedPercentage;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

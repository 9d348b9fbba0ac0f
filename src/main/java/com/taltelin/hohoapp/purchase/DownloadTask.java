/*
 * Holds one queued download: the tour, the audio row position, the audio file name, and the entity
 * whose status and percentage DownloadHelper updates.
 */
package com.taltelin.hohoapp.purchase;

import com.taltelin.hohoapp.model.DownloadableAudioEntity;

/*
* An entity class to hold download data
*/
public class DownloadTask {

    private String tourId;
    private int positionAudio;
    private String audioFile;
    /**
     * Held by reference, so status changes made by addToDownload, cancelDownload and the worker
     * are seen by any other holder of the entity.
     */
    private DownloadableAudioEntity downloadableAudioEntity;

    public DownloadTask(String tourId, int positionAudio, String audioFile, DownloadableAudioEntity downloadableAudioEntity) {
        this.downloadableAudioEntity = downloadableAudioEntity;
        this.tourId = tourId;
        this.positionAudio = positionAudio;
        this.audioFile = audioFile;
    }

    public DownloadableAudioEntity getDownloadableAudioEntity() {
        return downloadableAudioEntity;
    }

    public String getTourId() {
        return tourId;
    }

    public int getPositionAudio() {
        return positionAudio;
    }

    public String getAudioFile() {
        return audioFile;
    }
}

/*
 * Holds one playlist entry: a local URL, the audio text, a video URL and an int position, each
 * with a plain getter and setter and no checks.
 */
package com.taltelin.hohoapp.model;

public class AudioPlayListEntity {

    String localUrl,audioText,videoUrl;

    /**
     * Defaults to 0 when never set.
     */
    int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getAudioText() {
        return audioText;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}

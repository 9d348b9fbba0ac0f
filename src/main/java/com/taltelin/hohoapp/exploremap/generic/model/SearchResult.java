/*
 * Holds one search hit: the constructor stores an id, title, audio file reference, audio text and
 * an optional video URL, and each getter returns its field unchanged.
 */
package com.taltelin.hohoapp.exploremap.generic.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SearchResult {
    private String id;
    private String audioFile;
    private String audioText;
    private String title;
    private String videoUrl;

    /**
     * Parameter order differs from field order, with title second, so positional callers must pass
     * the title before audioFile; only videoUrl may be null.
     */
    public SearchResult(@NonNull String id, @NonNull String title, @NonNull String audioFile, @NonNull String audioText, @Nullable String videoUrl) {
        this.id = id;
        this.audioFile = audioFile;
        this.audioText = audioText;
        this.title = title;
        this.videoUrl = videoUrl;
    }

    public String getId() {
        return id;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public String getAudioText() {
        return audioText;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}

package com.taltelin.hohoapp.exploremap.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file to play: its title, its path (a local audio file or a video url) and the text shown
 * with it. Parcelable, so a list of them travels in an Intent.
 */
public class MediaItem implements Parcelable {
    private String title;
    private String path;
    private String audioText;

    public MediaItem(String title, String path, String audioText) {
        this.title = title;
        this.path = path;
        this.audioText = audioText;
    }

    protected MediaItem(Parcel in) {
        title = in.readString();
        path = in.readString();
        audioText = in.readString();
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getAudioText() {
        return audioText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(audioText);
    }
}

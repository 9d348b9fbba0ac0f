// Stand-in for the YouTube Android Player API's YouTubePlayer interface (the members the app calls).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Only UNKNOWN here; the library's ErrorReason also has values such as NOT_PLAYABLE and
     * NETWORK_ERROR.
     */
    enum ErrorReason {
        UNKNOWN
    }

    /**
     * The library also has a CHROMELESS style.
     */
    enum PlayerStyle {
        DEFAULT, MINIMAL
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    boolean isPlaying();

    int getCurrentTimeMillis();

    int getDurationMillis();

    void seekToMillis(int millis);

    void play();

    void pause();
}

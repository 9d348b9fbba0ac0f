// Stand-in for the YouTube Android Player API's YouTubePlayerView, with a player that plays nothing but keeps a
// player's state: the loaded video id, playing or not, position and duration, with time taken from the main
// looper's clock. Videos cannot be fetched here, so every well-formed video id (11 characters of [A-Za-z0-9_-])
// loads as a video of VIDEO_DURATION_MILLIS; any other id fails with ErrorReason.UNKNOWN. Listener calls arrive
// on the main thread after the call that causes them, as from the library's player.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's view, a ViewGroup that holds a real player surface, this stub is a plain
 * View that only paints itself black.
 */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    public static final int VIDEO_DURATION_MILLIS = 60000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Player player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!(context instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView can only be created with an Activity which extends YouTubeBaseActivity as its context.");
        }
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        ((YouTubeBaseActivity) getContext()).addPlayerView(this);
        if (player == null) {
            player = new Player();
        }
        final Player initialized = player;
        // wasRestored is always false here, and onInitializationFailure is never called; the
        // library passes true for a player restored from saved state and reports failures.
        mainHandler.post(() -> listener.onInitializationSuccess(this, initialized, false));
    }

    void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    void releasePlayer() {
        mainHandler.removeCallbacksAndMessages(null);
        // A released Player stays usable by whoever holds it, except that play() returns at once
        // because player != this; the library throws IllegalStateException when a released player
        // is used.
        player = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
    }

    private final class Player implements YouTubePlayer {
        private YouTubePlayer.PlaybackEventListener playbackListener;
        private YouTubePlayer.PlayerStateChangeListener stateListener;
        private YouTubePlayer.PlayerStyle style = YouTubePlayer.PlayerStyle.DEFAULT;
        private String videoId;
        private int durationMillis;
        private int positionMillis;
        private long playingSince = -1;
        private final Runnable end = this::end;

        @Override
        public void loadVideo(String id) {
            stop();
            videoId = null;
            durationMillis = 0;
            positionMillis = 0;
            mainHandler.post(() -> {
                if (stateListener != null) {
                    stateListener.onLoading();
                }
                if (id == null || !id.matches("[A-Za-z0-9_-]{11}")) {
                    if (stateListener != null) {
                        stateListener.onError(YouTubePlayer.ErrorReason.UNKNOWN);
                    }
                    return;
                }
                videoId = id;
                durationMillis = VIDEO_DURATION_MILLIS;
                if (stateListener != null) {
                    stateListener.onLoaded(id);
                    stateListener.onVideoStarted();
                }
                play();
            });
        }

        @Override
        public void setPlayerStyle(YouTubePlayer.PlayerStyle style) {
            // The style is only stored and changes nothing here; in the library it decides which
            // player controls are shown.
            this.style = style;
        }

        @Override
        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public boolean isPlaying() {
            return playingSince >= 0;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!isPlaying()) {
                return positionMillis;
            }
            return (int) Math.min(durationMillis, positionMillis + SystemClock.uptimeMillis() - playingSince);
        }

        @Override
        public int getDurationMillis() {
            return durationMillis;
        }

        @Override
        public void seekToMillis(int millis) {
            if (videoId == null) {
                return;
            }
            boolean playing = isPlaying();
            stop();
            positionMillis = Math.max(0, Math.min(durationMillis, millis));
            if (playbackListener != null) {
                playbackListener.onSeekTo(positionMillis);
            }
            if (playing) {
                play();
            }
        }

        @Override
        public void play() {
            if (videoId == null || isPlaying() || player != this) {
                return;
            }
            if (positionMillis >= durationMillis) {
                positionMillis = 0;
            }
            playingSince = SystemClock.uptimeMillis();
            mainHandler.postDelayed(end, durationMillis - positionMillis);
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public void pause() {
            if (isPlaying()) {
                stop();
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        private void stop() {
            if (isPlaying()) {
                positionMillis = getCurrentTimeMillis();
                playingSince = -1;
                mainHandler.removeCallbacks(end);
            }
        }

        private void end() {
            stop();
            positionMillis = durationMillis;
            if (playbackListener != null) {
                playbackListener.onStopped();
            }
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    }
}

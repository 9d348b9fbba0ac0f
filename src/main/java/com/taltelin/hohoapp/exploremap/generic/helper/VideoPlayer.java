/*
 * Plays a media item's video either inside an inflated player view, or by starting
 * YoutubePlayerActivity when the path is a valid URL whose host contains youtube.com and whose "v"
 * query parameter is non-empty. The in-app path builds the view on the first play call, wires the
 * buttons, seek bar and VideoView callbacks, then starts playback and a once-per-second seek bar
 * refresh on a shared Handler. A paused or user-seeked position kept in playingVideoDuration is
 * what continueVideo resumes from. Completion and errors stop playback through the base class with
 * notification, while close stops it without notification, removes the view and resets the flag so
 * the next play builds it again.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.exploremap.generic.model.MediaItem;

class VideoPlayer extends GenericMediaPlayer {

    private static final String TAG = "VideoPlayer";
    /**
     * Created on the constructing thread; it drives the repeating seek bar refresh, and its
     * callbacks are cleared before each play and on close so only one refresh loop runs.
     */
    private Handler seekVideoHandler = new Handler();
    private SeekBar seekbarVideo;
    private VideoView videoView;
    private ImageView ivVideoPlayPause;
    private ImageView ivVideoSkip;
    private ImageView ivVideoClose;
    /**
     * Position in milliseconds set by pause or a user seek; continueVideo seeks here after
     * starting, and stopVideo resets it to 0.
     */
    private int playingVideoDuration = 0;
    private View mProgressBar;
    private View videoOverlay;
    private View playerView;

    /**
     * Shows the progress bar when buffering starts and hides it when buffering ends or info code 3
     * arrives; those codes return true as handled, and every other code returns false.
     */
    private final MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                case 3:
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * True between init and close; stops play from inflating the view twice and makes close return
     * false when nothing was built.
     */
    private boolean initialized = false;

    private VideoPlayer(@NonNull Context context, @NonNull PlayerEventListener playerEventListener, @NonNull ViewGroup contentContainerView) {
        super(context, playerEventListener, contentContainerView);
    }

    static VideoPlayer newInstance(@NonNull Context context, @NonNull PlayerEventListener playerEventListener, @NonNull ViewGroup contentContainerView) {
        return new VideoPlayer(context, playerEventListener, contentContainerView);
    }

    /**
     * Order matters: widgets must be looked up before the listeners and VideoView callbacks that
     * use them are set.
     */
    private void init() {
        playerView = initView(R.layout.video_player_view);

        mappingWidgets(playerView);

        setupListener();

        setupVideoView();

        initialized = true;
    }

    private void mappingWidgets(@NonNull View v) {
        // video widgets
        seekbarVideo = v.findViewById(R.id.seekBarVideo);
        videoView = v.findViewById(R.id.videoView);
        ivVideoPlayPause = v.findViewById(R.id.ivVideoPlayPause);
        ivVideoSkip = v.findViewById(R.id.ivVideoSkip);
        ivVideoClose = v.findViewById(R.id.ivVideoClose);
        mProgressBar = v.findViewById(R.id.mProgressBar);
        videoOverlay = v.findViewById(R.id.video_overlay);
    }

    private void setupVideoView() {
        // setup video view
        videoView.setOnCompletionListener(mp -> stopMediaPlayer());

        // Returning true marks the error handled, so VideoView does not run its default handling.
        videoView.setOnErrorListener((mp, what, extra) -> {
            stopMediaPlayer();
            return true;
        });

        // The seek bar range becomes the video duration in milliseconds, so progress values are
        // VideoView positions; a 90 s clip gives max 90000.
        videoView.setOnPreparedListener(mp -> {
            seekbarVideo.setMax(videoView.getDuration());
        });
    }

    private void setupListener() {
        // set listener
        ivVideoPlayPause.setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                pauseVideo();
            } else {
                continueVideo();
            }
        });

        // Skip and close only delegate to the listener, which decides what plays next or how the
        // player is dismissed.
        ivVideoSkip.setOnClickListener(v -> playerEventListener.playNext());

        ivVideoClose.setOnClickListener(v -> playerEventListener.closePlayer());

        seekbarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek; progress set by the refresh loop arrives with fromUser false,
                // so it never feeds back into a seek.
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                    playingVideoDuration = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final thumb position is applied again and stored for a later
                // resume.
                videoView.seekTo(seekBar.getProgress());
                playingVideoDuration = seekBar.getProgress();
            }
        });

        // VideoView.setOnInfoListener exists only from API 17, so older devices get no buffering
        // indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(onInfoToPlayStateListener);
        }

        // The overlay consumes every touch, so taps on it never reach the views beneath.
        videoOverlay.setOnTouchListener((v, event) -> true);
    }

    /**
     * Reschedules itself every 1000 ms whether or not the video plays, so the loop runs until the
     * handler's callbacks are removed; while paused the progress simply stays put.
     */
    private void seekVideoUpdation() {
        if (videoView.isPlaying()) {
            seekbarVideo.setProgress(videoView.getCurrentPosition());
        }
        seekVideoHandler.postDelayed(this::seekVideoUpdation, 1000);
    }

    private void pauseVideo() {
        videoView.pause();
        // Saved so continueVideo can seek back to this point.
        playingVideoDuration = videoView.getCurrentPosition();
        ivVideoPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play));
    }

    private void continueVideo() {
        videoView.start();
        videoView.seekTo(playingVideoDuration);
        ivVideoPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause));
    }

    @Override
    void play(@NonNull MediaItem mediaItem) {
        String url = mediaItem.getPath();
        if (URLUtil.isValidUrl(url)) {
            Uri uri = Uri.parse(url);
            String queryParam = uri.getQueryParameter("v");
            if (uri.getHost() != null && uri.getHost().contains("youtube.com") && !TextUtils.isEmpty(queryParam)) {
                context.startActivity(new Intent(context, YoutubePlayerActivity.class)
                        // context is the application context, so a new-task flag is required.
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(YoutubePlayerActivity.EXTRA_YOUTUBE_VIDEO_ID, queryParam));
                return;
            }
        }

        // create the player view on first use
        if (!initialized) {
            init();
        }

        Uri videoUri = Uri.parse(mediaItem.getPath());

        videoView.setVideoURI(videoUri);
        videoView.start();

        // Clearing pending refreshes first keeps repeated play calls from stacking loops.
        seekVideoHandler.removeCallbacksAndMessages(null);
        seekVideoUpdation();

        ivVideoPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause));
    }

    private void stopMediaPlayer() {
        stopMediaPlayer(true);
    }

    @Override
    boolean close() {
        if (initialized) {
            // false suppresses the listener notification on an explicit close.
            stopMediaPlayer(false);
            seekVideoHandler.removeCallbacksAndMessages(null);
            removeView();
            initialized = false;
            return true;
        }
        return false;
    }

    @Override
    protected void stopMediaPlayer(boolean notify) {
        stopVideo();

        super.stopMediaPlayer(notify);

    }

    /**
     * Resets the stored position, seek bar and view position, stops playback and shows the play
     * icon.
     */
    private void stopVideo() {
        playingVideoDuration = 0;
        seekbarVideo.setProgress(0);
        videoView.seekTo(0);
        videoView.stopPlayback();
        ivVideoPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play));
    }
}

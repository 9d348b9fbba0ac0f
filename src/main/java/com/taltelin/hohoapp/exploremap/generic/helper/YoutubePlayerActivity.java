/*
 * Activity that plays one YouTube video whose id arrives in EXTRA_YOUTUBE_VIDEO_ID, using the
 * YouTube Android Player API in minimal style with its own seek bar and buttons. onCreate looks up
 * the widgets and initializes the player view with a key read from string resources; on success
 * the player loads the video and registers playback and state listeners. Only once the video has
 * loaded are the controls wired and a one-second seek bar refresh started. Video end, playback
 * errors, skip, back and unrecoverable init failure finish the activity and ask LaunchTourHelper
 * to play the next item, while the close button asks it to close the player instead.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.taltelin.hohoapp.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public static final String EXTRA_YOUTUBE_VIDEO_ID = "extra.youtube.video.id";
    private static final String TAG = "YoutubePlayerActivity";
    /**
     * Request code for the recovery dialog; onActivityResult matches it to retry initialization.
     */
    private static final int RECOVERY_REQUEST = 1;
    private Handler seekVideoHandler;
    private YouTubePlayerView youTubeView;
    private SeekBar seekbarVideo;
    private ImageView ivVideoPlayPause;
    private View ivVideoSkip;
    private View ivVideoClose;
    /**
     * Set only on a non-restored initialization; the controls and refresh loop all call through
     * it.
     */
    private YouTubePlayer youTubePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        mappingWidget();

        init(savedInstanceState);
    }

    private void mappingWidget() {
        youTubeView = findViewById(R.id.youtube_view);
        seekbarVideo = findViewById(R.id.seekBarVideo);
        ivVideoPlayPause = findViewById(R.id.ivVideoPlayPause);
        ivVideoSkip = findViewById(R.id.ivVideoSkip);
        ivVideoClose = findViewById(R.id.ivVideoClose);
    }

    private void init(@Nullable Bundle savedInstanceState) {
        youTubeView.initialize(getResources().getString(R.string.api_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // When the player was restored, nothing here runs: no video is loaded and no listeners or
        // controls are set up.
        if (!wasRestored) {
            this.youTubePlayer = youTubePlayer;
            String videoId = getIntent().getStringExtra(EXTRA_YOUTUBE_VIDEO_ID);
            youTubePlayer.loadVideo(videoId);

            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);

            youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

                @Override
                public void onPlaying() {
                    ivVideoPlayPause.setImageDrawable(ContextCompat.getDrawable(YoutubePlayerActivity.this, R.drawable.pause));
                }

                @Override
                public void onPaused() {
                    ivVideoPlayPause.setImageDrawable(ContextCompat.getDrawable(YoutubePlayerActivity.this, R.drawable.play));
                }

                @Override
                public void onStopped() {
                }

                @Override
                public void onBuffering(boolean b) {
                }

                @Override
                public void onSeekTo(int i) {
                    // Moves the thumb to the reported position in milliseconds.
                    seekbarVideo.setProgress(i);
                }
            });

            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                @Override
                public void onAdStarted() {
                }

                @Override
                public void onLoaded(String s) {
                    // Controls are wired only here because the seek bar max needs the loaded
                    // video's duration.
                    init();
                }

                @Override
                public void onLoading() {
                }

                @Override
                public void onVideoEnded() {
                    finishPlayer(true);
                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    finishPlayer(true);
                }
            });
        }
    }

    /**
     * Polls the current time each second while playing; an exception from the player is logged and
     * ends the loop, since the repost after it is skipped.
     */
    private void seekVideoUpdation() {
        try {
            if (youTubePlayer.isPlaying()) {
                seekbarVideo.setProgress(youTubePlayer.getCurrentTimeMillis());
            }
            seekVideoHandler.postDelayed(this::seekVideoUpdation, 1000);
        } catch (Exception e) {
            Log.e(TAG, "seekVideoUpdation: " + e.getMessage());
        }
    }

    private void init() {
        // Progress then equals the seekToMillis argument; dragging to 30000 seeks to 30 s.
        seekbarVideo.setMax(youTubePlayer.getDurationMillis());

        seekbarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps refresh-loop updates from triggering seeks.
                if (fromUser && youTubePlayer != null) {
                    youTubePlayer.seekToMillis(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                youTubePlayer.seekToMillis(seekBar.getProgress());
            }
        });

        ivVideoPlayPause.setOnClickListener(v -> {
            if (youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
            } else {
                youTubePlayer.play();
            }
        });

        // Skip and close both finish the activity and differ only in whether the next item plays.
        ivVideoSkip.setOnClickListener(v -> finishPlayer(true));

        ivVideoClose.setOnClickListener(v -> finishPlayer(false));

        // The first refresh runs one second after load.
        seekVideoHandler = new Handler();
        seekVideoHandler.postDelayed(this::seekVideoUpdation, 1000);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog under RECOVERY_REQUEST, whose result comes
        // back through onActivityResult.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            // error on initialization
            finishPlayer(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for this request triggers a retry.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getResources().getString(R.string.api_key), this);
        }
    }

    /**
     * The player view doubles as the provider used for re-initialization.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like skip, moving on to the next item.
        finishPlayer(true);
    }

    /**
     * Finishes first, then hands the next step to the LaunchTourHelper instance: playNext when
     * true, closePlayer otherwise.
     */
    private void finishPlayer(boolean playNext) {
        finish();

        LaunchTourHelper launchTourHelper = LaunchTourHelper.getInstance(this, null);
        if (playNext) {
            launchTourHelper.playNext();
        } else {
            launchTourHelper.closePlayer();
        }
    }
}

/*
 * Plays one audio MediaItem at a time through an Android MediaPlayer and drives a player view
 * inflated into the holder managed by GenericMediaPlayer. The first play inflates the layout,
 * looks up its widgets and wires their listeners; each play then releases any earlier player,
 * creates a new one from the item's path and fills the guide text and seek bar. A Handler loop
 * copies the playback position into the seek bar once a second while both the player and the
 * handler field are set. Skip and close buttons hand control to the PlayerEventListener, and
 * completion, errors or a failed create go through stopMediaPlayer(true) so the listener receives
 * playComplete.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.exploremap.generic.model.MediaItem;

class AudioPlayer extends GenericMediaPlayer{

    private static final String TAG = "AudioPlayer";
    private ImageView ivAudioPlayPause;
    private ImageView ivAudioSkip;
    private ImageView ivAudioClose;
    private ImageView ivAudioTextArrow;
    private TextView tvAudioTitle;
    private TextView audioGuideText;
    private View playerView;
    private SeekBar seekBarAudio;
    private CardView cvAudioGuideTextToggle;
    private MediaPlayer mediaPlayer;
    private MediaItem currentMediaItem;
    private Handler seekAudioHandler;
    /**
     * Last saved playback position in milliseconds; 0 means nothing to resume, so the play/pause
     * button only restarts playback when this is positive.
     */
    private int playingAudioDuration = 0;
    /**
     * True once the layout is inflated and listeners are attached; play checks it so inflation
     * happens once, and close resets it so the next play inflates again.
     */
    private boolean initialized = false;

    private AudioPlayer(@NonNull Context context, @NonNull PlayerEventListener playerEventListener, @NonNull ViewGroup playerHolder) {
        super(context, playerEventListener, playerHolder);
    }

    static AudioPlayer newInstance(@NonNull Context context, @NonNull PlayerEventListener playerEventListener, @NonNull ViewGroup playerHolder) {
        return new AudioPlayer(context, playerEventListener, playerHolder);
    }

    /**
     * Must run before any widget field is used: inflating replaces whatever the holder showed,
     * then widgets are looked up in the returned view and listeners attached.
     */
    private void init(){
        playerView = initView(R.layout.audio_player_view);
        mappingWidgets(playerView);
        setupListener();
        initialized = true;
    }

    @Override
    void changePlayerHolder(@NonNull ViewGroup playerHolder){
        super.changePlayerHolder(playerHolder);
        if(currentMediaItem!=null){
            init();
            initMediaInformationView();
        }
    }

    private void mappingWidgets(@NonNull View playerView) {
        audioGuideText = (TextView) playerView.findViewById(R.id.audioGuideText);
        seekBarAudio = (SeekBar) playerView.findViewById(R.id.seekBarAudio);
        cvAudioGuideTextToggle = (CardView) playerView.findViewById(R.id.cvTitle);
        ivAudioTextArrow = (ImageView) playerView.findViewById(R.id.ivAudioTextArrow);
        ivAudioSkip = (ImageView) playerView.findViewById(R.id.ivAudioSkip);
        ivAudioClose = (ImageView) playerView.findViewById(R.id.ivAudioClose);
        ivAudioPlayPause = (ImageView) playerView.findViewById(R.id.ivAudioPlayPause);
        tvAudioTitle = (TextView) playerView.findViewById(R.id.tvAudioTitle);
        seekBarAudio.getThumb().setColorFilter(context.getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_IN);
    }

    private void setupListener() {
        // Pausing saves the position first; resuming starts and then seeks back to it. Example:
        // paused at 42000 ms, a tap calls start then seekTo(42000). After release the player is
        // null, and with a saved position of 0 a tap on a stopped player does nothing.
        ivAudioPlayPause.setOnClickListener(view -> {
            if(mediaPlayer !=null) {
                if (mediaPlayer.isPlaying()) {
                    playingAudioDuration = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    ivAudioPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play));
                }else if(playingAudioDuration>0) {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(playingAudioDuration);
                    ivAudioPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause));
                }
            }
        });
        ivAudioSkip.setOnClickListener(view -> playerEventListener.playNext());
        ivAudioClose.setOnClickListener(view -> playerEventListener.closePlayer());
        cvAudioGuideTextToggle.setOnClickListener(view -> {
            if (audioGuideText.getVisibility() == View.VISIBLE) {
                audioGuideText.setVisibility(View.GONE);
                ivAudioTextArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_bottom_down));
            } else {
                audioGuideText.setVisibility(View.VISIBLE);
                ivAudioTextArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_bottom_up));
            }
        });
        seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek; the once-a-second setProgress calls arrive with fromUser
                // false, so they never feed back into seekTo.
                if (b && mediaPlayer !=null) {
                    mediaPlayer.seekTo(i);
                    playingAudioDuration = i;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once more when the drag ends, to the thumb's final position, and saves it
                // for a later resume.
                if(mediaPlayer !=null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    playingAudioDuration = seekBar.getProgress();
                }
            }
        });
    }

    @Override
    void play(@NonNull MediaItem mediaItem){
        if(!initialized){
            init();
        }
        // Releases any earlier track without notifying the listener, since a new track replaces it
        // rather than finishing.
        stopMediaPlayer(false);
        playingAudioDuration = 0;
        mediaPlayer = MediaPlayer.create(context, Uri.parse(mediaItem.getPath()));
        // MediaPlayer.create returns null when the source can't be prepared; stopping with the
        // event tells the listener that playback ended.
        if(mediaPlayer==null){
            Log.e(TAG, "play: Failed to create media player");
            stopMediaPlayer();
            return;
        }
        // Set only after a successful create, because initMediaInformationView and
        // changePlayerHolder read it and expect a live mediaPlayer alongside it.
        currentMediaItem = mediaItem;
        // Completion and errors both release the player and fire playComplete; returning true
        // marks the error as handled so the completion callback is not invoked as well.
        mediaPlayer.setOnCompletionListener(mp -> stopMediaPlayer());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopMediaPlayer();
            return true;
        });
        mediaPlayer.start();
        initMediaInformationView();
    }

    private void initMediaInformationView(){
        // A fresh Handler per track starts a new progress loop; stopMediaPlayer, removeView and
        // close null this field to end it.
        seekAudioHandler = new Handler();
        String audioText = currentMediaItem.getAudioText();
        // Empty or null guide text falls back to the no_audio_text string, and the result is
        // trimmed and parsed as HTML.
        audioText = TextUtils.isEmpty(audioText) ? context.getString(R.string.no_audio_text) : audioText;
        this.audioGuideText.setText(Html.fromHtml(audioText.trim()));
        // The seek bar range is the track duration in milliseconds, the same unit as
        // getCurrentPosition and seekTo.
        this.seekBarAudio.setMax(mediaPlayer.getDuration());
        ivAudioPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pause));
        seekAudioUpdation();
    }

    /**
     * Re-posts itself every 1000 ms; the loop ends at the first tick that finds the player or the
     * handler field null.
     */
    private void seekAudioUpdation(){
        if(mediaPlayer!=null && seekAudioHandler!=null){
            seekBarAudio.setProgress(mediaPlayer.getCurrentPosition());
            seekAudioHandler.postDelayed(() -> seekAudioUpdation(), 1000);
        }
    }

    private void stopMediaPlayer(){
        stopMediaPlayer(true);
    }

    @Override
    protected void stopMediaPlayer(boolean callEvent){
        // Clears the current item even when no player exists, so a later changePlayerHolder won't
        // rebuild the view.
        currentMediaItem = null;
        if(mediaPlayer !=null) {
            playingAudioDuration = 0;
            // Rewinds, stops and releases in that order, then drops the reference so later calls
            // and the progress loop see no player.
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            seekAudioHandler = null;
            // Widgets are reset only if the layout was ever inflated, since the widget fields are
            // assigned during init.
            if (playerView != null) {
                seekBarAudio.setProgress(0);
                ivAudioPlayPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play));
            }
        }
        // The base class sends playComplete only when callEvent is true.
        super.stopMediaPlayer(callEvent);
    }

    @Override
    void removeView(){
        // Nulling the handler ends the progress loop before the views are cleared.
        seekAudioHandler = null;
        super.removeView();
    }

    @Override
    boolean close() {
        if(initialized){
            stopMediaPlayer(false);
            seekAudioHandler = null;
            removeView();
            initialized = false;
            return true;
        }
        return false;
    }
}

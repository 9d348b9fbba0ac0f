/*
 * Hosts the prompt dialogs that LaunchTourHelper raises when the user reaches a tour point or when
 * a queued video needs a visible player. Every intent, at creation or through onNewIntent, is
 * routed by its extras to the video-in-queue dialog or the play dialog, or else finishes the
 * activity. Play-now forwards the extras to OnlineMapActivity, play-after and skip go straight to
 * the helper singleton, and cancelling a dialog finishes the activity.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.utility.UDF;

public class PlayDialogActivity extends AppCompatActivity {

    private static final String TAG = "PlayDialogActivity";
    public static final String EXTRA_DIALOG_TYPE = "EXTRA_DIALOG_TYPE";
    /**
     * The value ends with a space and is matched with equals, so senders must use this constant.
     */
    public static final String DIALOG_TYPE_VIDEO_IN_QUEUE = "DIALOG_TYPE_VIDEO_IN_QUEUE ";
    public static final String EXTRA_CONTAINS_VIDEO = "EXTRA_CONTAINS_VIDEO";
    private Dialog playDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * An intent with no extras or with no known type finishes the activity only when no dialog is
     * showing, so such an intent does not close an open prompt.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            if (playDialog == null || !playDialog.isShowing()) finish();
            return;
        }
        String dialogType = extras.getString(EXTRA_DIALOG_TYPE, "");
        if (dialogType.equals(DIALOG_TYPE_VIDEO_IN_QUEUE)) {
            showVideoInQueueDialog(extras);
            return;
        }
        String playType = extras.getString("extra.play.type");
        if (playType != null) {
            // A newer prompt replaces any dialog that is already open.
            if(playDialog!=null) playDialog.dismiss();
            showPlayDialog(extras, playType);
        } else {
            if (playDialog == null || !playDialog.isShowing()) finish();
        }
    }

    private void showVideoInQueueDialog(@NonNull Bundle extras) {
        if(playDialog!=null) playDialog.dismiss();
        playDialog = new Dialog(this);
        try {
            playDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.video_guide_in_list_dialog_play, null);
        view.findViewById(R.id.video_guide_play_now)
                .setOnClickListener(v -> {
                    // The extras carry the play-now flag, which reaches the map activity
                    // unchanged.
                    openMapActivity(extras);
                    closeDialog();
                });
        view.findViewById(R.id.video_guide_skip)
                .setOnClickListener(v -> {
                    // Skip drops the queued video and plays the next item; a null holder returns
                    // the existing helper unchanged.
                    LaunchTourHelper.getInstance(PlayDialogActivity.this, null).playNext();
                    closeDialog();
                });
        playDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        playDialog.setContentView(view);
        playDialog.setOnCancelListener(dialog -> finish());
        playDialog.show();
        UDF.ringtone(this);
    }

    private void showPlayDialog(@NonNull Bundle extras, @NonNull String playType) {
        playDialog = new Dialog(this);
        View.OnClickListener playNowListener = v -> {
            // The type is rewritten so the receiver replaces the queue instead of appending to it.
            extras.putString("extra.play.type", "extra.play.now");
            openMapActivity(extras);
            closeDialog();
        };
        View.OnClickListener playAfterListener = null;
        if (playType.equalsIgnoreCase("extra.play.after")) {
            playAfterListener = v -> {
                // Appends through handleBundle, which ignores the list if the tour was closed in
                // the meantime.
                LaunchTourHelper.getInstance(PlayDialogActivity.this, null).handleBundle(extras);
                closeDialog();
            };
        }

        playDialog.setCancelable(true);
        playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            playDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view;
        // The play-after layout is used only when something was already queued.
        if (playAfterListener == null)
            view = inflater.inflate(R.layout.audio_guide_dialog_play_now, null);
        else view = inflater.inflate(R.layout.audio_guide_dialog_play_after, null);
        view.findViewById(R.id.audio_guide_play_now).setOnClickListener(playNowListener);
        view.findViewById(R.id.audio_guide_cancel).setOnClickListener(v -> closeDialog());
        // A prompt that includes video gets the video wording, with a separate text when it would
        // play after the queue.
        if (extras.getBoolean(EXTRA_CONTAINS_VIDEO))
            ((TextView) view.findViewById(R.id.audio_message))
                    .setText(R.string.video_guide_want_to_watch);
        if (playAfterListener != null) {
            view.findViewById(R.id.audio_guide_play_after).setOnClickListener(playAfterListener);
            if (extras.getBoolean(EXTRA_CONTAINS_VIDEO))
                ((TextView) view.findViewById(R.id.audio_message))
                        .setText(R.string.video_guide_want_to_watch_after);
        }
        playDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        playDialog.setContentView(view);
        // Cancelling by back press or an outside touch finishes the activity.
        playDialog.setOnCancelListener(dialog -> finish());
        playDialog.show();
        UDF.ringtone(this);
    }

    private void openMapActivity(@NonNull Bundle extras) {
        // CLEAR_TOP with SINGLE_TOP brings back an existing map activity instead of stacking a new
        // one.
        startActivity(new Intent(PlayDialogActivity.this, OnlineMapActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtras(extras));
    }

    private void closeDialog() {
        if (playDialog != null) playDialog.dismiss();
        finish();
    }
}

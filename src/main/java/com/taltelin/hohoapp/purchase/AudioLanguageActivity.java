/*
 * Shows a list of downloadable audio languages for one tour and hands the picked one to
 * DownloadHelper. onCreate reads the intent extras, finds the views, then builds the adapter from
 * the entity and language lists. The adapter calls back onItemClick with a row position, which
 * indexes the same entity list. While started, the screen is registered with EventBus for sticky
 * DownloadData events.
 */
package com.taltelin.hohoapp.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.adapter.AudioLanguageDialogAdapter;
import com.taltelin.hohoapp.model.AudioEntity;
import com.taltelin.hohoapp.model.AudioLanguageEntity;
import com.taltelin.hohoapp.model.DownloadData;
import com.taltelin.hohoapp.model.DownloadableAudioEntity;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * this is download audio language dialog
 */

public class AudioLanguageActivity extends AppCompatActivity implements AudioLanguageDialogAdapter.OnDownloadClickListener, View.OnClickListener {

    private RecyclerView rvAudioLanguage;
    private Activity activity;
    /**
     * Null until the DOWNLOAD_ENTITY extra supplies it. The adapter and onItemClick both read this
     * same list, so a row position from the adapter is an index into it.
     */
    private List<DownloadableAudioEntity> aldownloadableAudioEntityList;
    private TextView tvCancel;
    private ArrayList<Language> alLanguageEntity = new ArrayList<>();
    private String audioFile = "";
    private ArrayList<AudioEntity> alAudio = new ArrayList<AudioEntity>();
    private ArrayList<String> alAudioFile = new ArrayList<>();
    /**
     * Passed unchanged into each DownloadTask. DownloadHelper uses it both to match tasks and to
     * name the download folder and the zip.
     */
    private String tourId = "";

    private OnDownloadClickListener downloadClickListener;
    private AudioLanguageDialogAdapter audioLanguageDialogAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_audio_language_dialog);
        activity = this;
        // Lets a touch outside the window finish the activity, the same as Cancel.
        activity.setFinishOnTouchOutside(true);
        // The order matters: the extras must be read before the adapter is built, and the views
        // must be found before mappingData sets the layout manager and listener on them.
        getIntentData();
        mappingWidget();
        mappingData();
    }

    @Override
    public void onItemClick(int position) {

        // When offline, an error dialog is shown and the screen stays open so another choice can
        // be made.
        if (UDF.isOnline(activity)) {
            DownloadableAudioEntity downloadableAudioEntity = this.aldownloadableAudioEntityList.get(position);
            // The task reuses the list entry itself, so the status and percentage that
            // DownloadHelper writes land on the same object the adapter was given.
            DownloadHelper.addToDownload(new DownloadTask(tourId, position, audioFile, downloadableAudioEntity));
            // The screen closes right after queueing; from then on progress goes out only through
            // sticky EventBus posts.
            activity.finish();
        } else {
            DialogUtil.getErrorDialog(this, R.string.internet_not_available).show();
        }
    }

    /* close activity on cancel click */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel)
            activity.finish();
    }

    private void getIntentData() {
        // Each extra is optional; when one is absent, its field keeps its initial value, which for
        // the entity list is null. The element types are unchecked casts, so a wrongly typed
        // element fails only when it is used.
        if (getIntent().hasExtra(ConstantUtil.INTENT.DOWNLOAD_ENTITY)) {
            aldownloadableAudioEntityList = (List<DownloadableAudioEntity>) getIntent().getSerializableExtra(ConstantUtil.INTENT.DOWNLOAD_ENTITY);
        }

        if (getIntent().hasExtra(ConstantUtil.INTENT.LANGUAGE_ENTITY)) {
            alLanguageEntity = (ArrayList<Language>) getIntent().getSerializableExtra(ConstantUtil.INTENT.LANGUAGE_ENTITY);
        }

        if (getIntent().hasExtra(ConstantUtil.INTENT.AUDIO_FILE)) {
            audioFile = getIntent().getStringExtra(ConstantUtil.INTENT.AUDIO_FILE);
        }

        if (getIntent().hasExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TOURID)) {
            tourId = getIntent().getStringExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TOURID);
        }
    }

    /* map data*/
    private void mappingData() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rvAudioLanguage.setLayoutManager(linearLayoutManager);

        /* set data to the adapter */
        audioLanguageDialogAdapter = new AudioLanguageDialogAdapter(aldownloadableAudioEntityList, alLanguageEntity, activity, this);
        rvAudioLanguage.setAdapter(audioLanguageDialogAdapter);

        tvCancel.setOnClickListener(this);
    }

    /* mapping widgets */
    private void mappingWidget() {
        rvAudioLanguage = (RecyclerView) findViewById(R.id.rvAudioLanguage);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
    }

    /**
     * Listener for a click on a download language item
     */
    public interface OnDownloadClickListener {
        void onItemClick(int position, @NonNull AudioLanguageEntity audioLanguageEntity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so the bus does not hold this activity while it is
        // stopped. Because onDownloadProgress is sticky, the most recent DownloadData is delivered
        // right after registering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadProgress(@NonNull DownloadData downloadData) {
    }
}

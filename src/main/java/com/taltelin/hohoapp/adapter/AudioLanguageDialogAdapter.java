/*
 * Feeds a RecyclerView with one row per downloadable audio entry, showing the entry's language
 * name looked up through LanguagePreferences. Each holder remembers the position it was last bound
 * to. A tap on the row's download area reports that position to the optional
 * OnDownloadClickListener, which can use it to pick the entry from its own list.
 */
package com.taltelin.hohoapp.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.model.DownloadableAudioEntity;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.preferences.LanguagePreferences;

import java.util.ArrayList;
import java.util.List;

public class AudioLanguageDialogAdapter extends RecyclerView.Adapter<AudioLanguageDialogAdapter.ViewHolder> {

    private final Activity activity;
    private List<DownloadableAudioEntity> aldownloadableAudioEntityList;
    private ArrayList<Language> alLanguageEntity;
    private OnDownloadClickListener onDownloadClickListener;


    /**
     * The audio list is kept by reference and decides the row count; the activity is used to
     * inflate rows and resolve language names.
     */
    public AudioLanguageDialogAdapter(@NonNull List<DownloadableAudioEntity> aldownloadableAudioEntityList,
                                      ArrayList<Language> alLanguageEntity,
                                      @Nullable Activity activity,
                                      @Nullable OnDownloadClickListener onDownloadClickListener) {

        this.aldownloadableAudioEntityList = aldownloadableAudioEntityList;
        this.alLanguageEntity = alLanguageEntity;
        this.activity = activity;
        this.onDownloadClickListener = onDownloadClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the activity's layout inflater service, so an activity must be present
        // by the time rows are created.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_audio_language_download, parent, false);

        return new ViewHolder(activity, view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return aldownloadableAudioEntityList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvLanguageName, tvDownload;
        private LinearLayout layDownload;
        private ImageView ivPlayGuide;
        private ProgressBar pgDownload;
        /**
         * Updated on every bind, so a recycled holder reports the row it currently shows.
         */
        private int position;

        public ViewHolder(Activity activity, View itemView) {
            super(itemView);
            tvLanguageName = itemView.findViewById(R.id.tvLanguageName);
            tvDownload = itemView.findViewById(R.id.tvDownload);
            layDownload = itemView.findViewById(R.id.layDownload);
            ivPlayGuide = itemView.findViewById(R.id.ivPlayGuide);
            pgDownload = itemView.findViewById(R.id.pgDownload);

            itemView.setTag(itemView);

            layDownload.setOnClickListener(this);
        }

        public void bindView(int position) {
            this.position = position;
            DownloadableAudioEntity downloadableAudioEntity = aldownloadableAudioEntityList.get(position);
            // The stored language value becomes a display name through LanguagePreferences, with
            // the activity as context.
            tvLanguageName.setText(LanguagePreferences.getLanguageName(downloadableAudioEntity.getLanguage(), activity));
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps on the download area do nothing.
            if (onDownloadClickListener != null) {
                onDownloadClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Receives the adapter position of the tapped row, which is an index into the audio list given
     * to the constructor.
     */
    public interface OnDownloadClickListener {
        void onItemClick(int position);
    }
}

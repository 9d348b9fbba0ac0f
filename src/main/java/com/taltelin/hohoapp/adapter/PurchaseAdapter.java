/*
 * Shows the user's purchased tours. Each row shows a title, a validity date, an image, and a
 * download-or-play control whose state is combined from the tour's downloadable parts. Binding
 * works out a single DownloadStatus and an average progress, and then wires the more-info link and
 * the ticket button. It also records an AudioLanguageEntity for the row in a list that all holders
 * share. Taps are passed to one of three optional listeners. A tap on the download area depends on
 * the combined status, and a tap anywhere else on the row launches the tour.
 */
package com.taltelin.hohoapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.model.AudioEntity;
import com.taltelin.hohoapp.model.AudioLanguageEntity;
import com.taltelin.hohoapp.model.DownloadableAudioEntity;
import com.taltelin.hohoapp.purchase.DownloadStatus;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import java.util.ArrayList;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ViewHolder> {
    /**
     * Shared by all holders. Each holder replaces its own entry on every bind, so the list keeps
     * about one entry per bound holder rather than one per purchase.
     */
    ArrayList<AudioLanguageEntity> alAudioLanguage = new ArrayList<>();
    /**
     * Kept as the caller's list, so the row count follows that list once the caller notifies the
     * adapter.
     */
    private ArrayList<AudioEntity> alAudioEntity = new ArrayList<>();
    private final Activity activity;

    private OnDownloadClickListener onDownloadClickListener;
    private onLaunchClickListener onLaunchClickListener;
    private OnTicketViewClickListener onTicketViewClickListener;


    /**
     * The activity is used below for inflation, resources, image loading and starting the details
     * page, and each listener may be left null to ignore that kind of tap.
     */
    public PurchaseAdapter(@NonNull ArrayList<AudioEntity> alAudioEntity,
                           @Nullable Activity activity,
                           @Nullable OnDownloadClickListener onDownloadClickListener,
                           @Nullable onLaunchClickListener onLaunchClickListener,
                           @Nullable OnTicketViewClickListener onTicketViewClickListener) {

        this.activity = activity;
        this.alAudioEntity = alAudioEntity;

        this.onDownloadClickListener = onDownloadClickListener;
        this.onLaunchClickListener = onLaunchClickListener;
        this.onTicketViewClickListener = onTicketViewClickListener;
    }

    @Override
    public PurchaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the activity's system service, not from the parent view's
        // context.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_purchase_layout, parent, false);
        return new ViewHolder(this.activity,view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return alAudioEntity.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivPurchasedImage, ivPlayGuide;
        TextView tvTourName, tvValidDate, tvMoreInfo, tvLaunchTour, tvPlayGuide;
        LinearLayout layDownload, layMain;
        ProgressBar pgDownload;
        Button btnViewTicket;

        AudioLanguageEntity audioLanguageEntity;

        private int position;
        DownloadStatus currentStatus;

        ViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.ivPurchasedImage = itemView.findViewById(R.id.ivPurchasedImage);
            this.tvTourName = itemView.findViewById(R.id.tvTourName);
            this.tvValidDate = itemView.findViewById(R.id.tvValidDate);
            this.tvMoreInfo = itemView.findViewById(R.id.tvMoreInfo);
            this.tvLaunchTour = itemView.findViewById(R.id.tvLaunchTour);
            this.tvPlayGuide = itemView.findViewById(R.id.tvPlayGuide);
            this.layDownload = itemView.findViewById(R.id.layDownload);
            this.pgDownload = itemView.findViewById(R.id.pgDownload);
            this.layMain = itemView.findViewById(R.id.layMain);
            this.ivPlayGuide = itemView.findViewById(R.id.ivPlayGuide);
            this.btnViewTicket = itemView.findViewById(R.id.btnViewTicket);
            itemView.setTag(itemView);
            // The whole row and the download area both route to onClick, which tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            layDownload.setOnClickListener(this);
        }

        void bindView(final int position) {

            this.position = position;
            AudioEntity audioEntity = alAudioEntity.get(position);
            boolean isCompletedFail = false;
            int downloadingPercentage = 0;
            int downloadParentCount = 0;
            // Reset on each bind because the holder is reused and would otherwise carry the status
            // of its previous row.
            currentStatus = DownloadStatus.IDEAL;
            // Combine the states of all downloadable parts into one status and an average progress
            for (DownloadableAudioEntity downloadableAudioEntity : audioEntity.getDownloadableAudioEntities()) {
                // The status after the loop is set by the last part that is either at 100% or
                // downloading. Parts [downloading 30%, then at 100%] end as COMPLETED, while [at
                // 100%, then downloading 20%] end as DOWNLOADING.
                if (downloadableAudioEntity.getDownloadedPercentage() == 100) {
                    currentStatus = DownloadStatus.COMPLETED;
                }
                if (downloadableAudioEntity.getCurrentStatus() == DownloadStatus.DOWNLOADING) {
                    currentStatus = DownloadStatus.DOWNLOADING;
                    downloadingPercentage = downloadingPercentage + downloadableAudioEntity.getDownloadedPercentage();
                    downloadParentCount++;

                } else if (downloadableAudioEntity.getCurrentStatus() == DownloadStatus.COMPLETED) {
                    isCompletedFail = true;
                }
            }
            // If no part reached 100% or is downloading, one part with status COMPLETED is still
            // enough to mark the whole tour COMPLETED.
            if (isCompletedFail && currentStatus == DownloadStatus.IDEAL) {
                currentStatus = DownloadStatus.COMPLETED;
            }

            // Any status other than IDEAL, CANCELED or DOWNLOADING falls to the play-guide look.
            if (currentStatus == DownloadStatus.IDEAL || currentStatus == DownloadStatus.CANCELED) {
                ivPlayGuide.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download_blue));
                tvPlayGuide.setText(activity.getResources().getString(R.string.download));
                pgDownload.setVisibility(View.GONE);
            } else if (currentStatus == DownloadStatus.DOWNLOADING) {
                ivPlayGuide.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download_blue));
                tvPlayGuide.setText(activity.getResources().getString(R.string.downloading));
                // DOWNLOADING can only remain if a downloading part was counted, so the divisor is
                // at least 1. Parts at 40% and 60% give (40 + 60) / 2 = 50, and integer division
                // drops any remainder.
                int parentProgress = downloadingPercentage / downloadParentCount;
                pgDownload.setProgress(parentProgress);
                pgDownload.setVisibility(View.VISIBLE);
            } else {
                ivPlayGuide.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_blue));
                tvPlayGuide.setText(activity.getResources().getString(R.string.play_guide));
                pgDownload.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(audioEntity.getTitle())) {
                tvTourName.setText(audioEntity.getTitle());
            } else {
                // A null or empty title falls back to a fixed English text.
                tvTourName.setText("Unknown Title");
            }
            // The date and time come from the same value and are formatted separately after the
            // localised "valid till" label.
            tvValidDate.setText(activity.getResources().getString(R.string.valide_till_date) + " " + UDF.formatDate(audioEntity.getDate()) + " " + UDF.formatTime(audioEntity.getDate()));
            if (audioEntity.getSquareImage() != null) {
                // The image is cached under the tour id.
                UDF.loadWithPiccasoSquareJpg(activity, audioEntity.getSquareImage(), audioEntity.getTourId(), ivPurchasedImage);
            }

            tvMoreInfo.setOnClickListener(view -> {
                // A purchase without a buy-now link has no details page, so the tap does nothing.
                if (!TextUtils.isEmpty(audioEntity.getBuyNow())) {
                    String url = "";
                    if ("restaurant".equalsIgnoreCase(audioEntity.getType())) {
                        url = RequestUtil.prepareRestaurantUrl(audioEntity.getBuyNow(), activity);
                    } else {
                        // Restaurant links are built by RequestUtil. Other links get user id,
                        // currency, language and device id appended with "&", which forms query
                        // parameters only if the link already carries a query.
                        url = audioEntity.getBuyNow() + "&userid=" + CommonParamsUtil.getUserId(activity) + "&currency=" + CommonParamsUtil.getCurrency(activity) + "&language=" + CommonParamsUtil.getLanguage(activity) + "&deviceid=" + CommonParamsUtil.getAndroidId(activity);
                    }
                    Intent intent = new Intent(activity, TourDetails.class);
                    intent.putExtra(ConstantUtil.INTENT.BUYNOW, url);
                    activity.startActivity(intent);
                }

            });

            btnViewTicket.setOnClickListener(view -> {
                // Uses the position from this bind to read the cart id and ticket reference into
                // the ticket URL. The URL is only passed on, and with no listener the tap does
                // nothing.
                String url = URLs.downloadTicketUrl + "cartid=" + alAudioEntity.get(position).getCartId() + "&ticketref=" + alAudioEntity.get(position).getTicketRef();
                if (onTicketViewClickListener != null) {
                    onTicketViewClickListener.onTicketView(url);
                }
            });

            // Removes the entry this holder added last time before adding a new one. On the first
            // bind the field is null, and ArrayList.remove(null) finds nothing to remove.
            alAudioLanguage.remove(audioLanguageEntity);
            audioLanguageEntity = new AudioLanguageEntity();
            audioLanguageEntity.setAudioEntity(alAudioEntity.get(position));
            audioLanguageEntity.setPositionAudio(position);
            // Language index 0 is the default given to every row here.
            audioLanguageEntity.setPositionLanguage(0);
            alAudioLanguage.add(audioLanguageEntity);
        }

        @Override
        public void onClick(View v) {

            // While downloading, a tap on the download area is handled as a launch. In any other
            // status it goes to the download listener together with that status.
            if (v.getId() == R.id.layDownload) {
                if (currentStatus == DownloadStatus.DOWNLOADING) {
                    if (null != onLaunchClickListener) {
                        onLaunchClickListener.onItemClickLaunchTour(position, audioLanguageEntity);
                    }
                } else {
                    if (null != onDownloadClickListener) {
                        onDownloadClickListener.onItemClick(currentStatus, position, audioLanguageEntity);
                    }
                }

            } else {
                // Taps on the row outside the download area always go to the launch listener.
                if (null != onLaunchClickListener) {
                    onLaunchClickListener.onItemClickLaunchTour(position, audioLanguageEntity);
                }
            }

        }

        private void checkFileExistance(String fileName) {
        }
    }

    /**
     * Receives the combined status so the caller can decide what a tap on the download area does.
     */
    public interface OnDownloadClickListener {

        void onItemClick(DownloadStatus currentStatus, int position, @NonNull AudioLanguageEntity audioLanguageEntity);
    }

    /**
     * Receives the row position and the entry recorded for the row on its last bind.
     */
    public interface onLaunchClickListener {

        void onItemClickLaunchTour(int position, @NonNull AudioLanguageEntity audioLanguageEntity);
    }


    /**
     * Receives the ticket URL built from the row's cart id and ticket reference.
     */
    public interface OnTicketViewClickListener {

        void onTicketView(@NonNull String ticketUrl);
    }

}

/*
 * Binds a list of notifications into rows that show a title, a description and a formatted
 * date-time, and passes row taps to an optional listener. Each view holder records the position it
 * was last bound to, and its click handler reports that position as both the position and the id.
 */
package com.taltelin.hohoapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.model.notification.Notification;
import com.taltelin.hohoapp.utility.UDF;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder>{

    /**
     * Built once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    private List<Notification> notificationList;

    @Nullable
    private OnItemClickListener onItemClickListener;

    public NotificationListAdapter(@NonNull Context context,
                                   @NonNull List<Notification> notificationList,
                                   @Nullable OnItemClickListener onItemClickListener){
        this.inflater = LayoutInflater.from(context);
        this.notificationList = notificationList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_notification_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding is done by the holder, which also keeps the position for its click handler.
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return this.notificationList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView titleView;
        private TextView descriptionView;
        private TextView dateTimeView;

        /**
         * Updated on every bind, so a recycled holder reports the row it shows now.
         */
        private int position;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            this.titleView = itemView.findViewById(R.id.item_notification_title);
            this.descriptionView = itemView.findViewById(R.id.item_notification_description);
            this.dateTimeView = itemView.findViewById(R.id.item_notification_datetime);
        }

        void bindView(final int position){
            this.position = position;
            Notification notification = notificationList.get(position);

            this.titleView.setText(notification.getTitle());
            this.descriptionView.setText(notification.getDescription());
            // The raw date-time is passed through UDF's notification formatter instead of being
            // shown as stored.
            this.dateTimeView.setText(UDF.formatDateTimeStringForNotification(notification.getDatetime()));
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                // The position stands in for the id too, widened from int to long.
                onItemClickListener.onItemClick(v, position, position);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped view, its row position and that same position as the id.
         */
        void onItemClick(@NonNull View view, int position, long id);
    }
}

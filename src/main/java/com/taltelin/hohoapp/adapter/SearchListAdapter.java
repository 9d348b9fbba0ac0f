/*
 * Lists attraction search results as rows with a square image and a title. More-info opens a
 * details page when the device is online and shows an error dialog when it is not. A tap on the
 * rest of the row goes to an optional listener with the bound entity. setNotifyDataChange swaps in
 * a new list and redraws every row, and a null list counts as empty.
 */
package com.taltelin.hohoapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.model.AttractionEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.webview.TourDetails;

import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.SearchViewholder> {

    /**
     * May be null, in which case row taps are ignored.
     */
    private final OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * May be null until data arrives, and getItemCount treats that as no rows.
     */
    private List<AttractionEntity> items;

    public SearchListAdapter(@NonNull Context context, List<AttractionEntity> items, @Nullable OnItemClickListener onItemClickListener) {
        this.context = context;
        this.items = items;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SearchViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new SearchViewholder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewholder holder, int position) {

        AttractionEntity attractionEntity = items.get(position);
        // Loads the image before setting the title.
        setImage(attractionEntity, holder);
        holder.tvTitle.setText(attractionEntity.getTitle());


        holder.tvMoreInfo.setOnClickListener(view -> {
            // Without a buy-now link there is no details page to open.
            if (TextUtils.isEmpty(attractionEntity.getBuyNow())) {
                return;
            }
            // Connectivity is checked at tap time, not at bind time.
            if (UDF.isOnline(context)) {
                Intent intent = new Intent(context, TourDetails.class);
                String url = "";
                if ("restaurant".equalsIgnoreCase(attractionEntity.getType())) {
                    url = RequestUtil.prepareRestaurantUrl(attractionEntity.getBuyNow(), context);
                } else {
                    // Restaurants get a URL from RequestUtil. Other types get user id, currency,
                    // language and device id appended with "&", which forms query parameters only
                    // if the link already has a query.
                    url = attractionEntity.getBuyNow() + "&userid=" + CommonParamsUtil.getUserId(context) + "&currency=" + CommonParamsUtil.getCurrency(context) + "&language=" + CommonParamsUtil.getLanguage(context) + "&deviceid=" + CommonParamsUtil.getAndroidId(context);
                }
                intent.putExtra(ConstantUtil.INTENT.BUYNOW, url);
                context.startActivity(intent);
            } else {
                DialogUtil.getErrorDialog(context, R.string.internet_not_available).show();
            }
        });

        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                // The position captured at bind time is used to fetch the entity from whatever
                // list the adapter holds at the moment of the tap.
                onItemClickListener.onItemClick(view, position, items.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so the adapter can be attached before results
        // exist.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Keeps the given list as it is, without copying, and rebinds every row, because the change is
     * not reported item by item.
     */
    public void setNotifyDataChange(List<AttractionEntity> attractionEntities) {
        this.items = attractionEntities;
        notifyDataSetChanged();
    }

    public void setImage(AttractionEntity attractionEntity, SearchViewholder holder) {
        // The image is cached under the attraction id.
        UDF.loadWithPiccasoSquareJpg(context, attractionEntity.getSquareImage(), attractionEntity.getAttractionId(), holder.ivBanner);
    }

    public class SearchViewholder extends RecyclerView.ViewHolder {

        ImageView ivBanner, ivDirection, ivHeart;
        TextView tvTitle, tvMoreInfo, tvBookNow;

        public SearchViewholder(View itemView) {
            super(itemView);
            this.ivBanner = itemView.findViewById(R.id.ivBanner);
            this.ivDirection = itemView.findViewById(R.id.ivDirection);
            this.ivHeart = itemView.findViewById(R.id.ivHeart);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvMoreInfo = itemView.findViewById(R.id.tvMoreInfo);
            this.tvBookNow = itemView.findViewById(R.id.tvBookNow);
        }
    }

    public interface OnItemClickListener {

        /**
         * Receives the tapped row view, its position and the matching entity.
         */
        void onItemClick(@NonNull View view, int position, AttractionEntity attractionEntity);
    }
}

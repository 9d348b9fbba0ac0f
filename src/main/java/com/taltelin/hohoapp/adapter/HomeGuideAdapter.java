/*
 * Fills a list of home-guide rows, each a title and an icon, and turns a tap on a row into the
 * screen for its screen code. Binding sets the text, loads the icon keyed by the screen code, and
 * installs a fresh click callback on the view holder. The view holder forwards taps on its content
 * layout to that callback with the row's current position. The callback then compares the code
 * against a fixed set and starts the matching activity with a slide transition.
 */
package com.taltelin.hohoapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.Attraction.AttractionActivity;
import com.taltelin.hohoapp.Attraction.CustomItemClickListener;
import com.taltelin.hohoapp.Attraction.RestaurantActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.exploremap.offline.OfflineMapActivity;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;
import com.taltelin.hohoapp.pushnotification.NotificationListActivity;
import com.taltelin.hohoapp.utility.UDF;

import java.util.ArrayList;

public class HomeGuideAdapter extends RecyclerView.Adapter<HomeGuideAdapter.HomeGideViewHolder> {

    /**
     * Serves as the context for icon loading and the connectivity check, and starts every target
     * screen.
     */
    private final Activity activity;
    /**
     * Kept as the caller's own list, not a copy, so changes to it show only after the caller
     * notifies the adapter.
     */
    ArrayList<Guidelist> alGuideList;

    public HomeGuideAdapter(Activity activity, ArrayList<Guidelist> data) {
        this.activity = activity;
        this.alGuideList = data;
    }

    @Override
    public HomeGideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_homeguide, parent, false);
        return new HomeGideViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(HomeGideViewHolder viewHolder, int position) {
        // Any exception while setting the title or icon is dropped, so the row still gets its
        // click callback below.
        try {
            viewHolder.tvItemText.setText(alGuideList.get(position).getTitle());
            // A row without a screen code has no icon key to load.
            if (alGuideList.get(position).getScreencode() != null) {
                // The cache key is built from the code, so screen code "ATTR" loads under the key
                // "icon_ATTR".
                UDF.loadKeyImageWithPiccasoPng(activity, alGuideList.get(position).getImageurl(), "icon_" + alGuideList.get(position).getScreencode(), viewHolder.ivItemHomeguide);
            } else {
                // Clearing is needed because a recycled holder would otherwise keep the icon of
                // the row it showed before.
                viewHolder.ivItemHomeguide.setImageDrawable(null);
            }
        } catch (Exception ex) {
        }

        // The callback is replaced on every bind. It reads position1, the position the holder
        // reports at tap time, not the position captured here.
        viewHolder.setClickListener((view, position1, isLongClick) -> {
            // Only taps that come from the content layout, on a row that has a code, are acted on.
            if (view == viewHolder.llItemContent && alGuideList.get(position1).getScreencode() != null) {

                // Codes are matched ignoring case. A row with no screen code, or with an
                // unmatched code, does nothing.
                if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("HOHOT")) {
                    // The five tour and attraction codes share AttractionActivity and differ only
                    // in the attractionType extra it receives.
                    Intent intent = new Intent(activity, AttractionActivity.class);
                    intent.putExtra("attractionType", "TopBusToursFragment");
                    activity.startActivity(intent);
                    // The transition override must come right after startActivity so that it
                    // applies to this launch.
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("GAWT")) {
                    Intent intent = new Intent(activity, AttractionActivity.class);
                    intent.putExtra("attractionType", "WalkingToursFragment");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("CT")) {
                    Intent intent = new Intent(activity, AttractionActivity.class);
                    intent.putExtra("attractionType", "CouchToursFragment");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("RT")) {
                    Intent intent = new Intent(activity, AttractionActivity.class);
                    intent.putExtra("attractionType", "RailToursFragment");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("ATTR")) {
                    Intent intent = new Intent(activity, AttractionActivity.class);
                    intent.putExtra("attractionType", "attraction");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("REST")) {
                    // This is the only code that targets RestaurantActivity, with attractionType
                    // "restaurant".
                    Intent intent = new Intent(activity, RestaurantActivity.class);
                    intent.putExtra("attractionType", "restaurant");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("ENYL")) {
                    // Only the target class depends on connectivity. No extras are added for
                    // either map.
                    Intent intent;

                    // Online map when connected, otherwise the offline one
                    if (UDF.isOnline(activity)) {
                        intent = new Intent(activity, OnlineMapActivity.class);

                    } else {
                        intent = new Intent(activity, OfflineMapActivity.class);
                    }
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("WON")) {
                    // Opens the notification list with no extras.
                    activity.startActivity(new Intent(activity, NotificationListActivity.class));
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                } else if (alGuideList.get(position1).getScreencode().equalsIgnoreCase("LYT")) {
                    // Opens the purchases screen with no extras.
                    Intent intent = new Intent(activity, MyPurchaseActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_from_right, R.anim.stay);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return alGuideList.size();
    }

    /**
     * Holds the row's views and passes clicks to the callback that the adapter sets on each bind.
     */
    public class HomeGideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView tvItemText;
        ImageView ivItemHomeguide, ivItemRightArrow;
        LinearLayout llItemContent;
        private CustomItemClickListener clickListener;

        public HomeGideViewHolder(View itemView) {
            super(itemView);
            this.tvItemText = itemView.findViewById(R.id.tvItemText);
            this.ivItemHomeguide = itemView.findViewById(R.id.ivItemHomeguide);
            this.ivItemRightArrow = itemView.findViewById(R.id.ivItemRightArrow);
            this.llItemContent = itemView.findViewById(R.id.llItemContent);
            itemView.setTag(itemView);
            // Only the content layout is registered for clicks, so taps on the arrow or icon areas
            // outside it do nothing.
            this.llItemContent.setOnClickListener(this);
        }

        /**
         * onBindViewHolder calls this on every bind, so a row has its callback before it can be
         * tapped.
         */
        public void setClickListener(CustomItemClickListener ic) {
            this.clickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // Reports a normal tap with isLongClick false and the holder's current position.
            this.clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            // Reports isLongClick true and returns true, so the long press is consumed.
            this.clickListener.onClick(v, getPosition(), true);
            return true;
        }
    }

}

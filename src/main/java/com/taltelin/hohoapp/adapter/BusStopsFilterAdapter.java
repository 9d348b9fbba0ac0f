/*
 * Shows a checkable list of bus routes for filtering, where the last two entries act as select-all
 * and deselect-all. Checked state lives in a SparseBooleanArray that the caller supplies, keyed by
 * each entry's id parsed as an int rather than by position. The caller can read the same array to
 * learn the selection. Each tap toggles the tapped entry, then updates the other keys so that
 * select-all and deselect-all stay consistent, and redraws the affected rows.
 */
package com.taltelin.hohoapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.model.AllRouteEntity;

import java.util.ArrayList;

public class BusStopsFilterAdapter extends RecyclerView.Adapter<BusStopsFilterAdapter.ViewHolder> {
    /**
     * Shared with the caller; keys never put read as false, so every route starts unchecked unless
     * the caller set it.
     */
    public SparseBooleanArray selectionArray; // Use to check for the selected items.
    private ArrayList<AllRouteEntity> allRouteEntities;
    Context context;

    public BusStopsFilterAdapter(@NonNull Context context, @NonNull ArrayList<AllRouteEntity> routeList, SparseBooleanArray sparseBooleanArray) {

        this.allRouteEntities = routeList;
        this.selectionArray = sparseBooleanArray;
        this.context = context;
    }


    @Override
    public BusStopsFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bustops, viewGroup, false);
        return new BusStopsFilterAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BusStopsFilterAdapter.ViewHolder viewHolder, int position) {
        viewHolder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return allRouteEntities.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView stopName;
        private CheckBox checkBox;
        ImageView ivRound;
        private int position;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            checkBox = itemView.findViewById(R.id.cbRoute);
            stopName = itemView.findViewById(R.id.stopName);
            ivRound = itemView.findViewById(R.id.ivRound);
        }

        void bindView(int pos) {
            position = pos;
            AllRouteEntity allRouteEntity = allRouteEntities.get(position);
            // Checked state is looked up by the entity id, so each id must parse as an integer.
            checkBox.setChecked(selectionArray.get(Integer.parseInt(allRouteEntities.get(pos).getId())));
            stopName.setText(allRouteEntity.getName());

            // Three fixed labels get resource colors; any other route uses its own color string,
            // parsed by Color.parseColor.
            if (allRouteEntity.getName().equalsIgnoreCase(context.getResources().getString(R.string.inter_change))) {

                ivRound.setColorFilter(ContextCompat.getColor(context, R.color.inter));
            } else if (allRouteEntity.getName().equalsIgnoreCase(context.getResources().getString(R.string.all_bus))) {
                ivRound.setColorFilter(ContextCompat.getColor(context, R.color.route));
            } else if (allRouteEntity.getName().equalsIgnoreCase(context.getResources().getString(R.string.all_stop_only))) {
                ivRound.setColorFilter(ContextCompat.getColor(context, R.color.stop));
            } else {
                ivRound.setColorFilter(Color.parseColor(allRouteEntities.get(position).getColor()));
            }

        }

        @Override
        public void onClick(View view) {

            // Flips the stored state of the tapped entry, e.g. an unchecked route becomes true.
            boolean isChecked = !selectionArray.get(Integer.parseInt(allRouteEntities.get(position).getId()));

            selectionArray.put(Integer.parseInt(allRouteEntities.get(position).getId()), isChecked); //inverts the checkbox state

            // Example with five entries: indexes 0 to 2 are routes, 3 is select-all and 4 is
            // deselect-all. Checking 3 sets routes 0 to 2 true and clears 4; unchecking 3 sets
            // routes 0 to 2 false.
            if (position == allRouteEntities.size() - 2) {  //if select all is clicked

                for (int i = 0; i < allRouteEntities.size() - 2; i++) {
                    selectionArray.put(Integer.parseInt(allRouteEntities.get(i).getId()), isChecked);
                }
                if (isChecked) {
                    selectionArray.put(Integer.parseInt(allRouteEntities.get(allRouteEntities.size() - 1).getId()), false);
                }
                notifyItemRangeChanged(0, allRouteEntities.size());
            } else if (position == allRouteEntities.size() - 1) {   //if de-selectAll is clicked

                // Checking deselect-all clears every other entry but leaves its own key true;
                // unchecking it only redraws its own row.
                if (isChecked) {
                    for (int i = 0; i < allRouteEntities.size() - 1; i++) {
                        selectionArray.put(Integer.parseInt(allRouteEntities.get(i).getId()), false);
                    }
                    notifyItemRangeChanged(0, allRouteEntities.size());
                } else {
                    notifyItemChanged(position);
                }
            } else {    //normal case
                notifyItemChanged(position);

                // Recomputes select-all: with routes 0 to 2 it ends true only if all three keys
                // are true. Deselect-all is then cleared whenever a single route changes.
                boolean isAllSelected = true;

                for (int i = 0; i < allRouteEntities.size() - 2; i++) {
                    if (isAllSelected && selectionArray.get(Integer.parseInt(allRouteEntities.get(i).getId()))) {
                        isAllSelected = true;
                    } else isAllSelected = false;
                }

                selectionArray.put(Integer.parseInt(allRouteEntities.get(allRouteEntities.size() - 2).getId()), isAllSelected);
                selectionArray.put(Integer.parseInt(allRouteEntities.get(allRouteEntities.size() - 1).getId()), false);
                notifyItemRangeChanged(0, allRouteEntities.size());
            }
        }
    }
}

/*
 * Shows walking routes in a RecyclerView list and lets a tap toggle a route's selection. Each row
 * has a checkbox, the route name and a tinted round icon. Selection state lives in a
 * SparseBooleanArray keyed by the route id parsed as an int; the caller supplies this array and
 * shares it with the adapter. A tap flips that route's entry and rebinds the row so the checkbox
 * follows. It then checks whether every route is selected and reports the result through
 * SelectionChangeListener.
 */
package com.taltelin.hohoapp.adapter;

import android.content.Context;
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
import com.taltelin.hohoapp.model.WalkingRouteEntity;

import java.util.ArrayList;

/**
 * Adapter class for  displaying walking tour details.
 */
public class WalkingFilterAdapter extends RecyclerView.Adapter<WalkingFilterAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<WalkingRouteEntity> altourWalking;
    /**
     * Keyed by Integer.parseInt of each route's getId(), so every id must be a decimal int string.
     * The adapter writes into the caller's own array, so the caller sees each toggle directly.
     */
    public SparseBooleanArray selectionArray;
    /**
     * May be null; taps still toggle rows, and only the all-selected report is skipped.
     */
    private SelectionChangeListener selectionChangeListener;

    public interface SelectionChangeListener {
        /**
         * Receives true only when every route in the list has a true entry, and false as soon as
         * one does not.
         */
        void allSelected(boolean isAllSelected);
    }

    public WalkingFilterAdapter(@NonNull Context context, @NonNull ArrayList<WalkingRouteEntity> altourWalking, SparseBooleanArray selectionArray, SelectionChangeListener selectionChangeListener) {
        this.inflater = LayoutInflater.from(context);
        this.altourWalking = altourWalking;
        this.selectionArray = selectionArray;
        this.context = context;
        this.selectionChangeListener = selectionChangeListener;
    }

    @Override
    public WalkingFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_walkingtour, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(WalkingFilterAdapter.ViewHolder holder, final int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return altourWalking.size();
    }


    /**
     * Binds one row and handles taps on the whole row view, not only on the checkbox.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox checkBox;
        ImageView ivRound;
        TextView tourName;
        /**
         * Adapter position captured at bind time; onClick reads and writes the route at this
         * index.
         */
        private int position;

        ViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            checkBox = (CheckBox) view.findViewById(R.id.cbTour);
            tourName = (TextView) view.findViewById(R.id.tourName);
            ivRound = (ImageView) view.findViewById(R.id.ivRound);
        }

        void bindView(int position) {
            this.position = position;

            WalkingRouteEntity walkingRouteEntity = altourWalking.get(position);
            // The checkbox state comes from the selection array, not from the entity, so a route
            // with no entry shows unchecked.
            checkBox.setChecked(selectionArray.get(Integer.parseInt(walkingRouteEntity.getId())));
            tourName.setText(walkingRouteEntity.getName());
            // Every row gets the same light_blue tint whatever its selection.
            ivRound.setColorFilter(ContextCompat.getColor(context, R.color.light_blue));
        }

        @Override
        public void onClick(View v) {
            // Identify the item id
            boolean currentFlag = selectionArray.get(Integer.parseInt(altourWalking.get(position).getId()));
            // Replace the same with new flag
            selectionArray.put(Integer.parseInt(altourWalking.get(position).getId()), !currentFlag);

            // Notify the adapter
            notifyItemChanged(position);
            // Notify the activity regarding the selection change.
            notifySelectionListener();
        }

        private void notifySelectionListener() {
            // Detect all the walking tour item.
            boolean isSelected = true;
            // Walk every route; a route with no entry in the selection map reads as unselected.
            for (int i = 0; i < altourWalking.size(); i++) {
                // The result is recomputed over the whole list on every tap rather than tracked as
                // a count. Example: routes with ids "4", "7" and "9", where 4 and 7 are already
                // true; tapping 9 sets it true and the AND yields true, and tapping it again
                // yields false. An empty list leaves isSelected true.
                isSelected = (isSelected && selectionArray.get(Integer.parseInt(altourWalking.get(i).getId())));
            }

            // Notify the event listener
            if (selectionChangeListener != null) {
                selectionChangeListener.allSelected(isSelected);
            }
        }
    }

}

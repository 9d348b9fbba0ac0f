/*
 * Feeds a list view with location history entries, showing each entry's address in a single
 * TextView row. The adapter holds the list it was given rather than a copy, so changes the caller
 * makes to that list are what the rows read.
 */
package com.taltelin.hohoapp.direction;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.model.LocationHistoryEntity;

import java.util.ArrayList;

public class DirectionHistoryListAdapter extends BaseAdapter {
    /**
     * Holds the TextView of whichever row was bound last; every getView call overwrites it.
     */
    TextView tvHistory1;
    ArrayList<LocationHistoryEntity> alLocationTemp;
    Activity mActivity;

    public DirectionHistoryListAdapter(ArrayList<LocationHistoryEntity> alLocationTemp, Activity mActivity) {
        this.alLocationTemp = alLocationTemp;
        this.mActivity = mActivity;
    }


    @Override
    public int getCount() {
        return alLocationTemp.size();
    }

    @Override
    public Object getItem(int i) {
        return alLocationTemp.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * With one view type per position, the list reuses a row view only for the same position, so a
     * recycled view already carries that position's layout.
     */
    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LocationHistoryEntity mm=alLocationTemp.get(i);

        // Inflated with a null parent, so layout parameters from the parent list are not applied
        // to the row root.
        if (view == null) {
            view = inflater.inflate(R.layout.direction_adapter_raw, null);
        }

        tvHistory1 = (TextView) view.findViewById(R.id.tvHistory);
        // A null entry leaves the row text as inflated, or as last set for this position.
        if(mm!=null){
            tvHistory1.setText(mm.getLocAddress());
        }


        return view;
    }
}

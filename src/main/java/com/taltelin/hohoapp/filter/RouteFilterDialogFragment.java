/*
 * Bottom-sheet dialog that lets the user pick which bus routes appear on the map, saving the
 * choice through MapPlotPreferences under "alRouteSelected". onCreate reads the route list from
 * the arguments and the saved selection. onCreateView builds a SparseBooleanArray keyed by numeric
 * route id, passes it to the adapter, and wires the buttons. Select All swaps in an adapter where
 * every route except the "all stop only" entry is checked. Apply rewrites the stored set, then
 * dismisses the sheet and notifies the callback.
 */
package com.taltelin.hohoapp.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.adapter.BusStopsFilterAdapter;
import com.taltelin.hohoapp.model.AllRouteEntity;
import com.taltelin.hohoapp.preferences.MapPlotPreferences;

import java.util.ArrayList;
import java.util.Set;

public class RouteFilterDialogFragment extends FilterDialogFragment {
    ArrayList<AllRouteEntity> alAllRoute=new ArrayList<>();
    BusStopsFilterAdapter busStopsAdapter;
    Button btnApply, btnSelectAll;
    Set<String> filterOptionSet;
    private MapPlotPreferences mapPlotPreferences;
    /**
     * Initial checked state per route, keyed by the route id parsed as an int rather than by list
     * position.
     */
    public SparseBooleanArray mCheckedItems = new SparseBooleanArray();

    public static RouteFilterDialogFragment newInstance(ArrayList<AllRouteEntity> allRoutes) {
        final RouteFilterDialogFragment filterDialogFragment = new RouteFilterDialogFragment();
        Bundle bundle = new Bundle();
        // The list travels as a Serializable in the arguments, so it is restored when the fragment
        // is recreated.
        bundle.putSerializable("alAllRoute", allRoutes);
        filterDialogFragment.setArguments(bundle);
        return filterDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null, so the fragment must be created through newInstance.
        alAllRoute = (ArrayList<AllRouteEntity>) getArguments().getSerializable("alAllRoute");
        mapPlotPreferences = new MapPlotPreferences("alRouteSelected");
        // Holds the ids saved by a previous Apply; setParseBoolean uses them to pre-check routes.
        filterOptionSet = mapPlotPreferences.getFilterOptionSet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.route_filter, container, false);
        btnApply = rootView.findViewById(R.id.btnApply);
        btnSelectAll = rootView.findViewById(R.id.btnSelectAll);
        RecyclerView rvBusStops = rootView.findViewById(R.id.rvBusStops);
        rvBusStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvBusStops.setItemAnimator(new DefaultItemAnimator());
        // With an empty list no adapter is created. Apply's loop then runs zero times, so the null
        // adapter is never read.
        if (alAllRoute.size()>0){
            setParseBoolean(alAllRoute);
            busStopsAdapter = new BusStopsFilterAdapter(getActivity(), alAllRoute,mCheckedItems);
            rvBusStops.setAdapter(busStopsAdapter);
        }
        btnSelectAll.setOnClickListener(v -> {
            if (alAllRoute.size() > 0) {
                // Builds a fresh adapter instead of updating the old one, so manual checks are
                // replaced. It does not toggle: pressing again produces the same checked set.
                busStopsAdapter = new BusStopsFilterAdapter(getActivity(), alAllRoute, checkedAll(alAllRoute));
                rvBusStops.setAdapter(busStopsAdapter);
            }
        });
        btnApply.setOnClickListener(v->{
            // Clearing first makes the stored set exactly the routes checked now; earlier ids that
            // are now unchecked are dropped.
            mapPlotPreferences.clearFilterOption(getActivity());
            for (int i=0;i<alAllRoute.size();i++){
                // Looks up selectionArray by parsed route id, matching how the seeded arrays are
                // keyed. A missing key reads as false.
                if (busStopsAdapter.selectionArray.get(Integer.parseInt(alAllRoute.get(i).getId()))){
                    mapPlotPreferences.addFilterOption(alAllRoute.get(i).getId(),getActivity());
                }
            }
            if (this.isVisible()) {
            dismiss();
            if (onDismissCallback != null) {
                onDismissCallback.onDismiss();
            }
        }
        });
        return rootView;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Runs once the sheet view exists and forces it fully expanded instead of stopping at the
        // default peek height.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog)dialogInterface)
                    .findViewById(android.support.design.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }
    private void setParseBoolean(ArrayList<AllRouteEntity> alAllRoutes) {
        // Replaces the field so the adapter gets a fresh array. Any id not in filterOptionSet
        // starts unchecked; for example, ids "3" and "7" with saved {"7"} give {3:false, 7:true}.
        mCheckedItems = new SparseBooleanArray(alAllRoutes.size());
        for (int i = 0; i < alAllRoutes.size(); i++) {
            if (filterOptionSet.contains(alAllRoutes.get(i).getId())) {
                // Integer.parseInt throws NumberFormatException for a non-numeric id.
                mCheckedItems.put(Integer.parseInt(alAllRoutes.get(i).getId()), true);
            } else {
                mCheckedItems.put(Integer.parseInt(alAllRoutes.get(i).getId()), false);
            }
        }

    }
    private SparseBooleanArray checkedAll(ArrayList<AllRouteEntity> alAllRoutes) {
        SparseBooleanArray mCheckedItems = new SparseBooleanArray(alAllRoutes.size());
        for (int i = 0; i < alAllRoutes.size(); i++) {
            // The name is compared case-insensitively with the all_stop_only string resource, and
            // only a match stays unchecked. For example, routes 1 and 2, where only route 2's name
            // matches, give {1:true, 2:false}.
            if (alAllRoutes.get(i).getName().equalsIgnoreCase(getActivity().getResources().getString(R.string.all_stop_only))){
                mCheckedItems.put(Integer.parseInt(alAllRoutes.get(i).getId()), false);
            }
            else {
                mCheckedItems.put(Integer.parseInt(alAllRoutes.get(i).getId()), true);
            }

        }
        return mCheckedItems;

    }
}

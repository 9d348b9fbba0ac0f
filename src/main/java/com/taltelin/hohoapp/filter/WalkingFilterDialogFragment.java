/*
 * Bottom-sheet dialog for choosing which walking routes are plotted, saving the choice through
 * MapPlotPreferences under "alWalkingSelected". onCreate keeps only routes marked visible that
 * also match a tour attraction id, then loads the saved set. onCreateView seeds a
 * SparseBooleanArray keyed by route id and wires the buttons. Select All toggles between all
 * checked and none checked. allSelected and the button label are kept in step by
 * setAllSelectionState, which the adapter can also reach through the allSelected callback. Apply
 * rewrites the stored set, calls the dismiss callback, and then dismisses.
 */
package com.taltelin.hohoapp.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.taltelin.hohoapp.adapter.WalkingFilterAdapter;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.WalkingRouteEntity;
import com.taltelin.hohoapp.preferences.MapPlotPreferences;

import java.util.ArrayList;
import java.util.Set;

public class WalkingFilterDialogFragment extends FilterDialogFragment implements WalkingFilterAdapter.SelectionChangeListener {

    ArrayList<TourAttraction> altourWalking=new ArrayList<>();
    ArrayList<WalkingRouteEntity> alWalkingRoute=new ArrayList<>();
    WalkingFilterAdapter walkingFilterAdapter;
    Button btnApply,btnSelectAll;
    Set<String> filterOptionSet;
    /**
     * Whether every route is checked. It decides the button label and what the next Select All tap
     * does.
     */
    boolean allSelected= false;
    private MapPlotPreferences mapPlotPreferences;
    /**
     * Initial checked state keyed by the route id parsed as an int.
     */
    public SparseBooleanArray mCheckedItems = new SparseBooleanArray();

    public static WalkingFilterDialogFragment newInstance(ArrayList<TourAttraction> altourWalking,ArrayList<WalkingRouteEntity> alWalkingRoute) {
        final WalkingFilterDialogFragment filterDialogFragment = new WalkingFilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("altourWalking", altourWalking);
        bundle.putSerializable("alWalkingRoute", alWalkingRoute);
        filterDialogFragment.setArguments(bundle);
        return filterDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altourWalking = (ArrayList<TourAttraction>) getArguments().getSerializable("altourWalking");
        ArrayList<WalkingRouteEntity> alTemp=new ArrayList<>();
        alWalkingRoute = (ArrayList<WalkingRouteEntity>) getArguments().getSerializable("alWalkingRoute");
        // A visible route is added once for each attraction whose id matches case-insensitively,
        // so duplicate attraction ids add it more than once. For example, routes A (Y) and B (N)
        // with attractions A and C keep only A.
        for (WalkingRouteEntity walkingRouteEntity : alWalkingRoute) {
            for (TourAttraction tourAttraction : altourWalking) {
                if (walkingRouteEntity.getVisible().equalsIgnoreCase("Y")){
                    if (tourAttraction.getId().equalsIgnoreCase(walkingRouteEntity.getId())) {
                        alTemp.add(walkingRouteEntity);
                    }
                }
            }
        }
        alWalkingRoute=alTemp;
        mapPlotPreferences = new MapPlotPreferences("alWalkingSelected");
        filterOptionSet = mapPlotPreferences.getFilterOptionSet(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tour_filter, container, false);
        btnApply = rootView.findViewById(R.id.btnApply);
        btnSelectAll = rootView.findViewById(R.id.btnSelectAll);
        RecyclerView rvTours = rootView.findViewById(R.id.rvTours);
        rvTours.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvTours.setItemAnimator(new DefaultItemAnimator());
        // With an empty list no adapter is created and setParseBoolean is skipped, so the button
        // keeps its layout label and Select All does nothing.
        if (alWalkingRoute.size()>0){
            setParseBoolean(alWalkingRoute);
            walkingFilterAdapter = new WalkingFilterAdapter(getActivity(), alWalkingRoute,mCheckedItems,this);
            rvTours.setAdapter(walkingFilterAdapter);
        }
        btnSelectAll.setOnClickListener(v -> {
            if (alWalkingRoute.size() > 0) {
                // The state flips before the adapter is built. For example, if allSelected is
                // true, it becomes false, the label changes to select_all, and every id maps to
                // false.
                setAllSelectionState(!allSelected);
                walkingFilterAdapter = new WalkingFilterAdapter(getActivity(), alWalkingRoute, checkedAll(alWalkingRoute,allSelected),this);
                rvTours.setAdapter(walkingFilterAdapter);
            }
        });
        btnApply.setOnClickListener(v->{
            // Clearing first makes the stored set exactly the routes checked now.
            mapPlotPreferences.clearFilterOption(getActivity());
            for (int i=0;i<alWalkingRoute.size();i++){
                if (walkingFilterAdapter.selectionArray.get(Integer.parseInt(alWalkingRoute.get(i).getId()))){
                    mapPlotPreferences.addFilterOption(alWalkingRoute.get(i).getId(),getActivity());
                }
            }
            if (this.isVisible()) {
                // Here the callback runs before dismiss, the reverse of the route dialog.
                if (onDismissCallback != null) {
                    onDismissCallback.onDismiss();
                }
                dismiss();

            }
        });
        return rootView;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog)dialogInterface)
                    .findViewById(android.support.design.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }
    public void setParseBoolean(ArrayList<WalkingRouteEntity> alWalkingRoute) {
        // Tracks whether every route was saved, so the label reads "unselect all" only when all
        // routes start checked. For example, ids 4 and 5 with saved {4, 5} give all true and
        // allSelected true.
        mCheckedItems = new SparseBooleanArray(alWalkingRoute.size());
        boolean isAllSelected = true;
        for (int i = 0; i < alWalkingRoute.size(); i++) {
            if (filterOptionSet.contains(alWalkingRoute.get(i).getId())) {
                mCheckedItems.put(Integer.parseInt(alWalkingRoute.get(i).getId()), true);
            } else {
                mCheckedItems.put(Integer.parseInt(alWalkingRoute.get(i).getId()), false);
                isAllSelected = false;
            }
        }
        setAllSelectionState(isAllSelected);
    }
    /**
     * Every id gets the same value, with no entry excluded, unlike the route dialog.
     */
    public  SparseBooleanArray checkedAll(ArrayList<WalkingRouteEntity> alWalkingRoute, boolean isAllSelected) {
        SparseBooleanArray mCheckedItems = new SparseBooleanArray(alWalkingRoute.size());
        for (int i = 0; i < alWalkingRoute.size(); i++) {
            mCheckedItems.put(Integer.parseInt(alWalkingRoute.get(i).getId()), isAllSelected);
        }
        return mCheckedItems;

    }

    @Override
    public void allSelected(boolean allSelected) {
        setAllSelectionState(allSelected);
    }

    /**
     * Needs btnSelectAll already bound, so it must not run before onCreateView has found the
     * button.
     */
    void setAllSelectionState(boolean allSelected) {
        this.allSelected=allSelected;
        btnSelectAll.setText(this.allSelected ? R.string.unselect_all : R.string.select_all);
    }
}

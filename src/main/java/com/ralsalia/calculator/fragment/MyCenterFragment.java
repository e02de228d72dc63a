/*
 * Shows a three-cell grid of functions with ids 1 to 3 and an optional title bar with back and
 * settings buttons. A tap on a cell passes the cell's id to the OnIndexSelectListener, if one is
 * set. Two arguments control the screen: isHidden hides the title bar, and isInActivity decides
 * when the grid data is rebuilt. When isInActivity is set, only onResume refreshes the grid;
 * otherwise both onResume and the visible-hint callback refresh it, but only while the fragment is
 * visible.
 */
package com.ralsalia.calculator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.SettingActivity;
import com.ralsalia.calculator.adapter.MainFunctionAdapter;
import com.ralsalia.calculator.adapter.OnItemClickListener;
import com.ralsalia.calculator.entity.ResData;
import com.ralsalia.calculator.listener.OnIndexSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener {

    private MainFunctionAdapter mAdapter;
    private boolean isHidden;
    private View icBack;
    private View icSettings;
    private RelativeLayout titleBar;
    private OnIndexSelectListener onIndexSelectListener;
    private boolean isInActivity;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments the bar is shown, because isHidden is false. With arguments that lack
        // the key, the default of true hides it.
        isHidden = getArguments() != null && getArguments().getBoolean("isHidden",true);
        isInActivity = getArguments() != null && getArguments().getBoolean("isInActivity",false);
        View view = inflater.inflate(R.layout.fragment_my_center, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        mAdapter = new MainFunctionAdapter(getContext());
        mAdapter.clearData();
        mAdapter.addData(getData());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener<ResData>() {
            @Override
            public void onItemClick(ResData resData, int position) {
                // All three known ids go through selectIndex; any other id is ignored.
                switch (resData.id){
                    case 1:
                        selectIndex(resData);
                        break;
                    case 2:
                        selectIndex(resData);
                        break;
                    case 3:
                        selectIndex(resData);
                        break;
                }
            }
        });

        icBack = view.findViewById(R.id.iv_back);
        icBack.setOnClickListener(this);
        icSettings = view.findViewById(R.id.iv_settings);
        icSettings.setOnClickListener(this);
        titleBar = view.findViewById(R.id.title_bar);
        titleBar.setVisibility(isHidden? View.GONE:View.VISIBLE);
    }

    private void selectIndex(ResData resData) {
        // With no listener set, taps on the grid do nothing.
        if (onIndexSelectListener != null){
            onIndexSelectListener.onSelect(resData.id);
        }
    }

    private List<ResData> getData(){
        List<ResData> datas = new ArrayList<>();
        // These ids must match the cases handled in the click switch.
        datas.add(new ResData(1, R.drawable.icon_calculator, R.string.calculator_custom,true));
        datas.add(new ResData(2, R.drawable.icon_convert_currency, R.string.currency,true));
        datas.add(new ResData(3, R.drawable.icon_convert_unit, R.string.unit,true));
        return datas;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                // The back button finishes the host activity, when there is one.
                if (mActivity != null) {
                    mActivity.finish();
                }
                break;
            case R.id.iv_settings:
                startActivity(new Intent(mActivity, SettingActivity.class));
                if (mActivity != null) {
                    // Plays the slide-in transition for the settings screen.
                    mActivity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only in pager use is the hint used to refresh, since in an activity onResume already
        // does it.
        if (isVisibleToUser && !isInActivity){
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInActivity || getUserVisibleHint()){
            refreshData();
        }
    }

    private void refreshData(){
        // This can run before onCreateView creates the adapter; in that case nothing happens.
        if (mAdapter != null){
            mAdapter.clearData();
            mAdapter.addData(getData());
        }
    }

    public void setOnIndexListener(OnIndexSelectListener onIndexSelectListener) {
        this.onIndexSelectListener = onIndexSelectListener;
    }

    public void hiddenTitleBar(boolean isHidden) {
        // titleBar is set in onCreateView, so this must be called after it.
        titleBar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    public void performClickSettings() {
        // performClick goes through onClick, which opens SettingActivity; before the view exists
        // this does nothing.
        if (icSettings != null){
            icSettings.performClick();
        }
    }
}

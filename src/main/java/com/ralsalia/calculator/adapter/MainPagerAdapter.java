package com.ralsalia.calculator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fixed fragments. FragmentPagerAdapter tags each page "android:switcher:<pager id>:<index>",
 * which MainActivity uses to find its pages again after recreation.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;

    public MainPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}

/*
 * Builds the tabbed unit-conversion screen. onCreateView first turns resource string arrays into
 * one Convert per unit category, then creates one ConvertUnitSubView per tab title and keeps each
 * one's inflated page. It then gives those prebuilt pages to the ViewPager through the inner
 * adapter and binds the tab strip to the pager. The order is fixed: initData fills mTitles and
 * converts, which initSubView reads, and initView creates viewPager before initSlideTabLayout
 * binds the tabs to it. viewList and subViewList are parallel lists indexed by page position, and
 * onDestroyView passes teardown on to every sub view.
 */
package com.ralsalia.calculator.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.data.ConvertData;
import com.ralsalia.calculator.entity.Convert;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ConvertUnitFragment extends BaseFragment {

    private AppBarLayout appBarLayout;
    private String[] mTitles;

    private ViewPager viewPager;

    /**
     * Page views in tab order; the adapter hands out these exact objects as its page keys, so a
     * page keeps its state while it is off screen.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Parallel to viewList: entry i is the sub view that inflated viewList entry i.
     */
    private List<ConvertUnitSubView> subViewList = new ArrayList<>();

    private List<Convert> converts;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NLog.e("-------------------","onCreateView");
        // Must run before initSubView, which loops over mTitles and indexes converts.
        initData();
        View view = inflater.inflate(R.layout.fragment_unit_main, container, false);
        // Builds the pages before initView sets the adapter, so the pager sees the full count at
        // once.
        initSubView();
        initView(view);
        initSlideTabLayout(view);
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        UnitPagerAdapter pagerAdapter = new UnitPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
    }

    /**
     * Colours the app bar and the "layout" child of the page now showing; any exception, such as
     * appBarLayout being null before onCreateView, is printed and ignored.
     */
    public void setAppBarLayoutBgColor(int color){
        try {
            appBarLayout.setBackgroundColor(color);
            // Only the current page is recoloured; the other pages keep their old background.
            LinearLayout layout = viewList.get(viewPager.getCurrentItem()).findViewById(R.id.layout);
            layout.setBackgroundColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initSlideTabLayout(View view) {
        String[] titles = getResources().getStringArray(R.array.unit_list_display_name);
        SlidingTabLayout mSlideTabLayout = (SlidingTabLayout) view.findViewById(R.id.slide_tab_layout);
        mSlideTabLayout.setTextsize(getResources().getDimension(R.dimen.text_font_normal));
        mSlideTabLayout.setTextSelectColor(getResources().getColor(R.color.green_00b46c));
        mSlideTabLayout.setTextUnselectColor(getResources().getColor(R.color.white));
        mSlideTabLayout.setIndicatorColor(getResources().getColor(R.color.green_00b46c));
        mSlideTabLayout.setIndicatorHeight(4);
        mSlideTabLayout.setIndicatorWidth(24);
        mSlideTabLayout.setIndicatorGravity(Gravity.BOTTOM);
        mSlideTabLayout.setIndicatorCornerRadius(2);
        mSlideTabLayout.setIndicatorMargin(0, 4, 0, 0);
        mSlideTabLayout.setTabPadding(20);
        mSlideTabLayout.setTabSpaceEqual(false);
        // Uses the same display-name array as mTitles, so tab i lines up with page i.
        mSlideTabLayout.setViewPager(viewPager, titles);
    }

    private void initData() {
        converts = new ArrayList<>();
        String[] units = getResources().getStringArray(R.array.unit_list);
        String[] names = getResources().getStringArray(R.array.unit_list_display_name);
        // Seven fixed entries indexed by i, so unit_list must not have more than seven items, and
        // the display-name array must be at least as long as unit_list.
        int[] unitNameIds = new int[]{R.array.unit_name_length, R.array.unit_name_area, R.array.unit_name_mass,
                R.array.unit_name_volume, R.array.unit_name_temperature, R.array.unit_name_fuel, R.array.unit_name_cooking};
        for (int i = 0; i < units.length; i++) {
            Convert convert = new Convert(units[i], names[i], unitNameIds[i]);
            // The returned Convert replaces the one just built, and it is the one that gets
            // stored.
            convert = ConvertData.getUnitList(getContext(), units[i], unitNameIds[i], convert);
            // Reads the first unit, so every category must load at least one unit.
            NLog.e("---convert---", convert.getUnit().get(0).getFullName());
            converts.add(convert);
        }

        // initSubView makes one page per title and reads converts.get(i), so there must be no more
        // titles than entries in unit_list.
        mTitles = getResources().getStringArray(R.array.unit_list_display_name);
    }

    private void initSubView() {
        // Clearing first stops a recreated view from appending a second set of pages.
        viewList.clear();
        subViewList.clear();
        for (int i = 0; i < mTitles.length; i++) {
            // The activity is passed as the context so that the sub view can dim the window while
            // its popup is open.
            ConvertUnitSubView subView = new ConvertUnitSubView(getActivity(), converts.get(i));
            // The index must be set before onCreateView, because the sub view subscribes to a
            // topic named from it there.
            subView.setIndex(i);
            View pageView = subView.onCreateView(getLayoutInflater());
            viewList.add(pageView);
            subViewList.add(subView);
        }

    }

    @Override
    public void onDestroyView() {
        // Each sub view drops its notification subscription here.
        if (subViewList != null && !subViewList.isEmpty()){
            for (ConvertUnitSubView subView : subViewList){
                subView.onDestroyView();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public class UnitPagerAdapter extends PagerAdapter{

        UnitPagerAdapter() {
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are keyed by the view itself, which is why instantiateItem returns the view.
            return view == object;
        }

        /**
         * The view is only detached; it stays in viewList and is added again when the page comes
         * back.
         */
        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        /**
         * Adds the stored view at child index 0 and returns it as its own key.
         */
        @Override
        public Object instantiateItem(@NonNull View container, int position) {
            ((ViewPager) container).addView(viewList.get(position), 0);
            return viewList.get(position);
        }
    }
}

/*
 * Shows a two-pane currency picker. The left list has an "already added" group first, then nine
 * letter-range groups loaded from DBOperation. The right list shows the currencies of those groups
 * under sticky headers, and both adapters are built on the same mLeftList. Tapping a group scrolls
 * the right list to that group's first currency; scrolling the right list highlights the group of
 * its first fully visible row. Going back always sets RESULT_OK and plays a slide transition.
 */
package com.ralsalia.calculator.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.adapter.CurrencyAndHeaderAdapter;
import com.ralsalia.calculator.adapter.CurrencyPrefixAdapter;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.entity.CurrencyPrefix;
import com.ralsalia.calculator.utils.DeviceManager;
import com.ralsalia.calculator.view.WrapContentLinearLayoutManager;
import com.ralsalia.calculator.view.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class CurrencySelectActivity extends BaseActivity {

    private static final String TAG = "CurrencySelectActivity";
    private RecyclerView mRvLeft;
    private RecyclerView mRvRight;

    private CurrencyPrefixAdapter mLeftAdapter;
    private List<CurrencyPrefix> mLeftList = new ArrayList<>();
    private CurrencyAndHeaderAdapter mRightAdapter;

    /**
     * Right-list index targeted by the last category tap; onScroll reads it when mNeedMove is set.
     */
    private int mMovePosition;
    private int mOldSelectedPosition = 0;
    private WrapContentLinearLayoutManager mRightLayoutManager;
    /**
     * A target row is brought to rest this many pixels (28dp) below the right list's top, not at
     * the very top.
     */
    private int mTopOffsetPx;
    /**
     * Set when the target row lay below the visible rows; the next onScroll then finishes the
     * alignment with scrollBy.
     */
    private boolean mNeedMove = false;
    /**
     * Makes the next onScroll skip the highlight taken from the first visible row, so the tapped
     * group stays selected.
     */
    private boolean isChangeByCategoryClick = false;

    private Toolbar mToolbar;
    /**
     * Keys for the letter groups, each passed to queryCurrencyItemByShort; the last key covers two
     * letters.
     */
    private String[] shortForms = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQR", "STU", "VWX", "YZ"};

    @Override
    protected void initUI(Bundle savedInstanceState){
        initView();

        initData();

        initAdapter();
    }

    private void initView() {
        // Binds its own toolbar by id toolbar_currency, separately from BaseActivity's toolbar
        // lookup.
        mToolbar = (Toolbar) findViewById(R.id.toolbar_currency);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRvLeft = (RecyclerView) findViewById(R.id.recyclerview_category);
        mRvRight = (RecyclerView) findViewById(R.id.recyclerview_teams);
        mTopOffsetPx = DeviceManager.dip2px(this, 28.0F);
    }

    private void initData() {
        List<CurrencyItemBean> currencyItemSelected = DBOperation.getInstance(getApplicationContext()).queryCurrencyItemIsSelected();
        //为了界面效果加的此数据。没有任何意义。
        if (currencyItemSelected.isEmpty()) {
            // The placeholder is marked selected at position 0, so the first group always has at
            // least one row.
            CurrencyItemBean currencyItemBean = new CurrencyItemBean();
            currencyItemBean.setCurrencyIsSelected(1);
            currencyItemBean.setCurrencySelectedPosition(0);
            currencyItemSelected.add(currencyItemBean);
        }
        CurrencyPrefix currencyPrefixSelected = new CurrencyPrefix(getString(R.string.already_add_drag_adjust_order), currencyItemSelected);
        List<CurrencyPrefix> currencyPrefixListNotSelected = getAllCurrencyNotSelected();

        // Putting the selected group at index 0 makes left position i+1 match shortForms[i].
        currencyPrefixListNotSelected.add(0, currencyPrefixSelected);
        // Both adapters read this same list, so setSeleted changes show up after the adapter is
        // notified.
        mLeftList.addAll(currencyPrefixListNotSelected);
    }

    //按字母分组（ABC ... YZ）查询货币，每组一个CurrencyPrefix
    private List<CurrencyPrefix> getAllCurrencyNotSelected() {
        List<CurrencyPrefix> currencyPrefixes = new ArrayList<>();
        for (String s : shortForms) {
            // Runs one database query per group, nine in all, on the main thread during onCreate.
            List<CurrencyItemBean> currencyItemBeans = DBOperation.getInstance(getApplicationContext()).queryCurrencyItemByShort(s);
            CurrencyPrefix currencyPrefix = new CurrencyPrefix(s, currencyItemBeans);
            currencyPrefixes.add(currencyPrefix);
        }
        return currencyPrefixes;
    }

    private void initAdapter() {
        mRvLeft.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mLeftAdapter = new CurrencyPrefixAdapter(this, mLeftList);
        mRvLeft.setAdapter(mLeftAdapter);
        mLeftAdapter.setOnItemClickListener(new CurrencyPrefixAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onCategoryClick(position);

            }
        });

        mRightLayoutManager = new WrapContentLinearLayoutManager(this);
        mRvRight.setLayoutManager(mRightLayoutManager);
        mRightAdapter = new CurrencyAndHeaderAdapter(this, mLeftList);
        mRvRight.setAdapter(mRightAdapter);
        mRvRight.addItemDecoration(new StickyRecyclerHeadersDecoration(mRightAdapter));
        // View.setOnScrollChangeListener exists only from API 23; older devices use the
        // RecyclerView scroll listener, and both lead to onScroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRvRight.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    onScroll();
                }
            });
        } else {
            mRvRight.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    onScroll();
                }
            });
        }
    }

    private void onCategoryClick(int position) {
        // Highlights the group, scrolls, then sets the flag so the following onScroll does not
        // recompute the highlight.
        changeSelectedAll(position);
        moveToThisSortFirstItem(position);
        isChangeByCategoryClick = true;
    }

    private void changeSelectedAll(int position) {
        // Negative positions are ignored. Unlike changeSelectedItem, this rebinds every left row
        // with a payload instead of only the old and new rows.
        if (position < 0) return;
        mLeftList.get(mOldSelectedPosition).setSeleted(false);
        mLeftList.get(position).setSeleted(true);
        mRvLeft.scrollToPosition(position);
        mOldSelectedPosition = position;
        mLeftAdapter.notifyItemRangeChanged(0, mLeftList.size(), "playload");
    }

    private void moveToThisSortFirstItem(int position) {
        mMovePosition = 0;
        // The target index is the sum of the currency counts of all earlier groups, counting each
        // currency as one right-list row. For example, groups of 3 and 5 items put group 2's first
        // row at 8.
        for (int i = 0; i < position; i++) {
            mMovePosition += mRightAdapter.getCurrencyPrefixList().get(i).getCurrencyItemBeanList().size();
        }
        moveToPosition(mMovePosition);

    }

    private void moveToPosition(int movePosition) {
        //获取第一个可见view的位置
        int firstItem = mRightLayoutManager.findFirstVisibleItemPosition();
        //获取最后一个可见view的位置
        int lastItem = mRightLayoutManager.findLastVisibleItemPosition();
        //要置顶的项在第一个可见项之前，直接调用scrollToPosition
        if (movePosition <= firstItem) {
            mRvRight.scrollToPosition(movePosition);
        } else if (movePosition <= lastItem) {
            //如果要置顶的项在当前显示的项中，则计算它要滚动的距离，调用scrollBy滚动到指定位置
            int top = mRvRight.getChildAt(movePosition - firstItem).getTop();
            mRvRight.scrollBy(0, top - mTopOffsetPx);
        } else {
            //如果要置顶的项在当前显示的项的之后，则先调用scrollToPosition滚，这样就到了上面的情况，
            //之后执行scrollBy就行
            mRvRight.scrollToPosition(movePosition);
            mMovePosition = movePosition;
            mNeedMove = true;
        }
    }

    private void onScroll() {
        if (isSlideToBottom(mRvRight)) {
            // At the bottom the last group is highlighted, since its first row may never reach the
            // top.
            changeSelectedAll(mLeftList.size() - 1);
            return;
        }

        if (mNeedMove) {
            mNeedMove = false;
            // Converts the target into a child index; the bounds check skips alignment when the
            // target is not laid out.
            int n = mMovePosition - mRightLayoutManager.findFirstVisibleItemPosition();
            if (n >= 0 && n < mRvRight.getChildCount()) {
                int top = mRvRight.getChildAt(n).getTop() - mTopOffsetPx;
                mRvRight.scrollBy(0, top);
            }
        }
        if (!isChangeByCategoryClick) {
            // findFirstCompletelyVisibleItemPosition can return -1, and changeSelectedItem ignores
            // negative group indices.
            int firstItemPosition = mRightLayoutManager.findFirstCompletelyVisibleItemPosition();
            int sortId = mRightAdapter.getSortType(firstItemPosition);
            changeSelectedItem(sortId);
        } else {
            isChangeByCategoryClick = false;
        }
    }

    private boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // True when the shown extent plus the scroll offset reaches the full range, which also
        // holds when the content is shorter than the view.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    private void changeSelectedItem(int position) {
        // Only the old and new rows are notified; mOldSelectedPosition is updated last so the old
        // row can still be refreshed.
        if (position < 0) return;
        mLeftList.get(mOldSelectedPosition).setSeleted(false);
        mLeftList.get(position).setSeleted(true);
        mRvLeft.scrollToPosition(position);
        mLeftAdapter.notifyItemChanged(position);
        mLeftAdapter.notifyItemChanged(mOldSelectedPosition);
        mOldSelectedPosition = position;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before super.onBackPressed finishes the activity, so the caller always
        // gets OK, including from the toolbar arrow.
        setResult(RESULT_OK);
        super.onBackPressed();
        // Called right after finishing so this slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_select;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

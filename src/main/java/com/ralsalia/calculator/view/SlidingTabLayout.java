/*
 * Keeps the tabs as TextViews in one horizontal LinearLayout inside the scroll view and draws the
 * indicator itself in onDraw. setViewPager builds the tabs and registers for page changes; the
 * page callbacks update mCurrentTab and mCurrentOffset, which updateTabStyles reads to colour the
 * tabs and onDraw reads to place the indicator between the current tab and the next. Style setters
 * work before or after setViewPager, because updateTabStyles restyles only the tabs that exist and
 * setViewPager restyles the new ones.
 */
package com.ralsalia.calculator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable strip of text tabs bound to a ViewPager. A tap on a tab shows its page, and the
 * current page's tab takes the selected text colour and the indicator, which follows the page
 * while it is dragged. Sizes given to the setters are in dp, except the text size, which is in px.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The scroll view's only child; it holds one TextView per title in page order, so child index
     * i is page i.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mIndicatorRect = new RectF();
    /**
     * Pixels per dp, used to turn the setters' dp arguments into pixels.
     */
    private final float mDensity;
    private ViewPager mViewPager;
    /**
     * Index of the tab the indicator starts from; while the pager is dragged it is the left page
     * of the two in view.
     */
    private int mCurrentTab;
    /**
     * Fraction from 0 to 1 of the way from mCurrentTab to the next tab, as the pager reports it.
     */
    private float mCurrentOffset;

    private float mTextSize;
    private int mTextSelectColor = Color.WHITE;
    private int mTextUnselectColor = Color.GRAY;
    private float mIndicatorHeight;
    private float mIndicatorWidth;
    private float mIndicatorCornerRadius;
    private int mIndicatorGravity = Gravity.BOTTOM;
    private float mIndicatorMarginLeft;
    private float mIndicatorMarginTop;
    private float mIndicatorMarginRight;
    private float mIndicatorMarginBottom;
    private float mTabPadding;
    private boolean mTabSpaceEqual;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // The default is 14 sp turned into px with scaledDensity, so it follows the user's font
        // scale; setTextsize takes px as given.
        mTextSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        mIndicatorHeight = 2 * mDensity;
        mTabPadding = 20 * mDensity;
        mIndicatorPaint.setColor(Color.WHITE);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // which lets weighted equal tabs fill the strip.
        setFillViewport(true);
        // Without this the view skips onDraw and the indicator is never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        // Full height lets each tab and the bottom indicator use the whole strip height.
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextsize(float textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextSelectColor(int color) {
        mTextSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        mTextUnselectColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(float heightDp) {
        mIndicatorHeight = heightDp * mDensity;
        invalidate();
    }

    /**
     * A width of 0 or less makes the indicator as wide as its tab.
     */
    public void setIndicatorWidth(float widthDp) {
        mIndicatorWidth = widthDp * mDensity;
        invalidate();
    }

    /**
     * Gravity.TOP or Gravity.BOTTOM.
     */
    public void setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
        invalidate();
    }

    public void setIndicatorCornerRadius(float radiusDp) {
        mIndicatorCornerRadius = radiusDp * mDensity;
        invalidate();
    }

    public void setIndicatorMargin(float leftDp, float topDp, float rightDp, float bottomDp) {
        mIndicatorMarginLeft = leftDp * mDensity;
        mIndicatorMarginTop = topDp * mDensity;
        mIndicatorMarginRight = rightDp * mDensity;
        mIndicatorMarginBottom = bottomDp * mDensity;
        invalidate();
    }

    public void setTabPadding(float paddingDp) {
        mTabPadding = paddingDp * mDensity;
        updateTabStyles();
    }

    /**
     * True shares the width equally between the tabs; false sizes each tab to its text.
     */
    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        mTabSpaceEqual = tabSpaceEqual;
        updateTabStyles();
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        mViewPager = viewPager;
        // Removing first keeps a second call with the same pager from registering this listener
        // twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // Tabs are rebuilt from titles alone; the pager's page count is not read, so tab i simply
        // stands for page i.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab);
        }
        // Starts on the pager's current page with no drag offset.
        mCurrentTab = viewPager.getCurrentItem();
        mCurrentOffset = 0;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Width 0 with weight 1 splits the container evenly: three tabs in a 360 px strip get
            // 120 px each.
            tab.setLayoutParams(mTabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.setPadding((int) mTabPadding, 0, (int) mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // Only the tab at mCurrentTab gets the selected colour, so during a drag the colour
            // moves when the reported position changes.
            tab.setTextColor(i == mCurrentTab ? mTextSelectColor : mTextUnselectColor);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset is stored on every scroll frame so the indicator moves smoothly between tabs.
        mCurrentOffset = positionOffset;
        // A new position means the drag crossed a page boundary and the tab colours must be
        // redone; otherwise a redraw is enough.
        if (position != mCurrentTab) {
            mCurrentTab = position;
            updateTabStyles();
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        mCurrentOffset = 0;
        updateTabStyles();
        // Brings the selected tab to the middle of the strip where the strip can scroll.
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Puts the tab's centre at the strip's centre: a 100 px tab at left 500 in a 400 px
            // strip gives 500 - 150 = 350; the scroll view clamps it to its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // Nothing is drawn before tabs exist or when the height is 0 or less.
        if (tab == null || mIndicatorHeight <= 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentTab + 1);
        // Both edges move toward the next tab: at offset 0.5 between tabs spanning 0 to 100 and
        // 100 to 250 the indicator spans 50 to 175.
        if (next != null && mCurrentOffset > 0) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // Tab positions are relative to the container, so its own left is added to get the strip's
        // coordinates.
        left += mTabsContainer.getLeft();
        right += mTabsContainer.getLeft();
        // A fixed width is centred on the tab, shifted by half of left margin minus right margin;
        // otherwise the margins shrink the tab-wide span from each side.
        if (mIndicatorWidth > 0) {
            float center = (left + right) / 2 + (mIndicatorMarginLeft - mIndicatorMarginRight) / 2;
            left = center - mIndicatorWidth / 2;
            right = center + mIndicatorWidth / 2;
        } else {
            left += mIndicatorMarginLeft;
            right -= mIndicatorMarginRight;
        }
        // Any gravity other than TOP is drawn at the bottom.
        float top = mIndicatorGravity == Gravity.TOP
                ? mIndicatorMarginTop
                : getHeight() - mIndicatorMarginBottom - mIndicatorHeight;
        mIndicatorRect.set(left, top, right, top + mIndicatorHeight);
        // Drawing in content coordinates lets the canvas's scroll offset keep the indicator under
        // its tab as the strip scrolls.
        canvas.drawRoundRect(mIndicatorRect, mIndicatorCornerRadius, mIndicatorCornerRadius, mIndicatorPaint);
    }
}

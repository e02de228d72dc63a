/*
 * Hosts a four-page ViewPager (center, calculator, currency and unit pages) under one toolbar and
 * a right-hand history drawer. The toolbar icons change in switchTab to match the current page. A
 * page can be requested by the intent extra "notificationIndex", by a new intent, or by an index
 * returned from MyCenterActivity. Fragments register callbacks through the setters, and the
 * activity forwards toolbar clicks, drawer events and idle taps to them. History rows are
 * requested by QueryHistoryTask when the drawer opens, and History events on the "QueryHistory"
 * topic refill the drawer through refreshHistory.
 */
package com.ralsalia.calculator.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.adapter.HistoryRecordAdapter;
import com.ralsalia.calculator.adapter.MainPagerAdapter;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.data.QueryHistoryTask;
import com.ralsalia.calculator.dialog.CustomDialog;
import com.ralsalia.calculator.entity.History;
import com.ralsalia.calculator.entity.HistoryItem;
import com.ralsalia.calculator.fragment.BaseFragment;
import com.ralsalia.calculator.fragment.CalculatorFragment;
import com.ralsalia.calculator.fragment.ConvertCurrencyFragment;
import com.ralsalia.calculator.fragment.ConvertUnitFragment;
import com.ralsalia.calculator.fragment.MyCenterFragment;
import com.ralsalia.calculator.http.HttpRequestTask;
import com.ralsalia.calculator.listener.OnIndexSelectListener;
import com.ralsalia.calculator.listener.OnNoDoubleClickListener;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.SystemUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;
import com.ralsalia.calculator.view.CalculatorKeyBoard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used when opening MyCenterActivity; onActivityResult acts only on results that
     * carry this code and RESULT_OK.
     */
    public static final int REQUEST_CODE_SETTING = 1000;
    private ImageView ivType;
    private ImageView ivMath;
    private ImageView ivDot;
    private ImageView ivHistory;
    private ImageView ivRefreshCurrency;
    private ImageView ivAddCurrency;
    private ImageView ivArrow;
    private ImageView ivSettings;

    private CalculatorFragment calculatorFragment;
    private MyCenterFragment myCenterFragment;
    private ConvertCurrencyFragment convertCurrencyFragment;
    private ConvertUnitFragment convertUnitFragment;
    private ViewPager viewPager;
    /**
     * Page the pager last selected (0 center, 1 calculator, 2 currency, 3 unit). It starts on the
     * calculator page and decides which toolbar icons switchTab shows.
     */
    private int currentTabIndex = 1;
    /**
     * Page requested by an intent, or -1 for none. switchTab copies it into currentTabIndex and
     * then resets it to -1, so each request is used once.
     */
    private int notificationIndex = -1;
    private DrawerLayout drawerLayout;
    private HistoryRecordAdapter adapter;
    private TextView txtNoHistory;
    private LinearLayout layoutDrawerTop;
    private ImageView ivLoading;
    private Animation animation;
    private CustomDialog dialog;
    /**
     * Callbacks set by the fragments. Each stays null until its setter runs, and every call site
     * checks for null, so an event with no listener is ignored.
     */
    private onRefreshCurrencyListener mOnRefreshCurrencyListener;
    private onAddCurrencyListener mOnAddCurrencyListener;
    private onHistoryListener mOnHistoryListener;
    private onHistoryCloseListener mOnHistoryCloseListener;
    private onHistoryItemClickListener mOnHistoryItemClickListener;
    private onClickScreenListener mOnClickScreenListener;

    public void setOnRefreshCurrencyListener(onRefreshCurrencyListener listener) {
        this.mOnRefreshCurrencyListener = listener;
    }

    public void setOnAddCurrencyListener(onAddCurrencyListener listener) {
        mOnAddCurrencyListener = listener;
    }

    public void setOnHistoryListener(onHistoryListener listener) {
        this.mOnHistoryListener = listener;
    }

    public void setOnHistoryCloseListener(onHistoryCloseListener listener) {
        this.mOnHistoryCloseListener = listener;
    }

    public void setOnHistoryItemClickListener(onHistoryItemClickListener listener) {
        this.mOnHistoryItemClickListener = listener;
    }


    public void setOnClickScreenListener(onClickScreenListener listener) {
        this.mOnClickScreenListener = listener;
    }

    public interface onRefreshCurrencyListener {
        void onClickRefreshCurrency(View view);
    }

    public interface onAddCurrencyListener {
        void onClickAddCurrency();
    }

    public interface onHistoryListener {
        void onClickHistory();
    }

    public interface onHistoryCloseListener {
        void onClose();
    }

    public interface onHistoryItemClickListener {
        void onHistoryClick(HistoryItem item, int pos);
    }

    public interface onClickScreenListener {
        void onClickScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current page under "TAB_INDEX" before the superclass writes its own state.
        outState.putInt("TAB_INDEX", currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Subscribes to "QueryHistory" before any query can start. initView must run before
        // initDrawerLayout and initFragment, because they use the views it binds, including
        // viewPager.
        NotificationCenter.defaultCenter().publish("main", "");
        NotificationCenter.defaultCenter().subscriber("QueryHistory", topicSubscriber);
        notificationIndex = getIntent().getIntExtra("notificationIndex", -1);
        initView();
        initDrawerLayout();
        initFragment();
        initAllCurrency();
    }

    /**
     * Reuses fragments that the FragmentManager restored under the pager's tags after a recreation
     * and creates only the missing ones, so no page is added twice. The order of the list fixes
     * the page indexes 0 to 3 that the rest of the activity switches on.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        myCenterFragment = (MyCenterFragment) fragmentManager.findFragmentByTag(makeFragmentName(0));
        calculatorFragment = (CalculatorFragment) fragmentManager.findFragmentByTag(makeFragmentName(1));
        convertCurrencyFragment = (ConvertCurrencyFragment) fragmentManager.findFragmentByTag(makeFragmentName(2));
        convertUnitFragment = (ConvertUnitFragment) fragmentManager.findFragmentByTag(makeFragmentName(3));
        List<BaseFragment> fragments = new ArrayList<>();
        if (myCenterFragment == null) {
            myCenterFragment = new MyCenterFragment();
        }
        if (calculatorFragment == null) {
            calculatorFragment = new CalculatorFragment();
        }
        if (convertCurrencyFragment == null) {
            convertCurrencyFragment = new ConvertCurrencyFragment();
        }
        if (convertUnitFragment == null) {
            convertUnitFragment = new ConvertUnitFragment();
        }
        fragments.add(myCenterFragment);
        fragments.add(calculatorFragment);
        fragments.add(convertCurrencyFragment);
        fragments.add(convertUnitFragment);
        Bundle bundle = new Bundle();
        // The center fragment inside the pager gets isHidden true, while MyCenterActivity passes
        // false for its own copy.
        bundle.putBoolean("isHidden", true);
        myCenterFragment.setArguments(bundle);
        // An index picked in the center page scrolls the pager there with animation, unless that
        // page is already current.
        myCenterFragment.setOnIndexListener(new OnIndexSelectListener() {
            @Override
            public void onSelect(int index) {
                if (currentTabIndex != index) {
                    viewPager.setCurrentItem(index, true);
                }
            }
        });
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mainPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the toolbar colour while the user drags between pages 2 and 3. position
                // is the left page and positionOffset runs from 0 to 1. For example, at position 2
                // with offset 0.5, the colour is halfway between normal and convert. At position 3
                // with offset 0 it is fully convert. The unit page's app bar gets the same colour
                // so both stay matched. Any other position uses the plain colour.
                ArgbEvaluator evaluator = new ArgbEvaluator();

                int normalColor = getResources().getColor(R.color.white_bg);
                int convertColor = getResources().getColor(R.color.convert_unit_top_bg);

                if(position==3){
                    int evaluate = (int) evaluator.evaluate(positionOffset, convertColor, normalColor);
                    toolbar.setBackgroundColor(evaluate);
                    convertUnitFragment.setAppBarLayoutBgColor(evaluate);
                }else if(position==2) {
                    int evaluate = (int) evaluator.evaluate(positionOffset, normalColor, convertColor);
                    toolbar.setBackgroundColor(evaluate);
                    convertUnitFragment.setAppBarLayoutBgColor(evaluate);
                }else{
                    toolbar.setBackgroundColor(normalColor);
                }
            }

            @Override
            public void onPageSelected(int index) {
                if (currentTabIndex != index) {
                    currentTabIndex = index;
                    switchTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Calculator page unless the intent asked for another. A requested page that is already
        // current selects nothing, so switchTab consumes it here.
        viewPager.setCurrentItem(notificationIndex == -1 ? 1 : notificationIndex);
        if (notificationIndex != -1) {
            switchTab();
        }
        // A limit of 3 keeps the current page plus the other three alive, so none of the four
        // fragments is destroyed while another page is shown.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notificationIndex = intent.getIntExtra("notificationIndex", -1);
        if (notificationIndex != -1) {
            // Jumps without animation to the page that the new intent names.
            viewPager.setCurrentItem(notificationIndex, false);
            // Still set when the page was already current, as the pager then selects nothing.
            if (notificationIndex != -1) {
                switchTab();
            }
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ivType = (ImageView) findViewById(R.id.iv_type);
        ivMath = (ImageView) findViewById(R.id.iv_math);
        ivMath.setOnClickListener(this);
        ivHistory = (ImageView) findViewById(R.id.iv_history);
        ivHistory.setOnClickListener(this);
        ivDot = (ImageView) findViewById(R.id.iv_dot);
        findViewById(R.id.layout_type).setOnClickListener(this);
        ivRefreshCurrency = (ImageView) findViewById(R.id.iv_refresh_currency);
        // The refresh icon gets its own listener, built with 1000, instead of the shared onClick.
        // The icon view itself is passed to the refresh callback.
        ivRefreshCurrency.setOnClickListener(new OnNoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                if (mOnRefreshCurrencyListener != null) {
                    mOnRefreshCurrencyListener.onClickRefreshCurrency(ivRefreshCurrency);
                }
            }

        });
        ivAddCurrency = (ImageView) findViewById(R.id.iv_add_currency);
        ivAddCurrency.setOnClickListener(this);
        ivSettings = (ImageView) findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(this);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
    }

    private void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so a swipe cannot open the drawer. openDrawer from the history icon still
        // opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float slideOffset) {
                // onDrawerSlide fires for every movement step of an open or close, so this
                // listener is called many times per drawer motion, not once.
                if (mOnHistoryListener != null) {
                    mOnHistoryListener.onClickHistory();
                }

            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                //historyRecord
                startQueryHistory();

            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                if (mOnHistoryCloseListener != null) {
                    mOnHistoryCloseListener.onClose();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        LinearLayout layoutDeleteHistory = (LinearLayout) findViewById(R.id.layout_delete_history);
        layoutDrawerTop = (LinearLayout) findViewById(R.id.layout_drawer_titlebar);
        layoutDeleteHistory.setOnClickListener(this);
        txtNoHistory = (TextView) findViewById(R.id.txt_no_histroy);
        txtNoHistory.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Each row tap closes the drawer first, then passes the item and its position to the
        // registered listener.
        adapter = new HistoryRecordAdapter(getApplicationContext());
        adapter.setOnHistoryItemClickListener(new HistoryRecordAdapter.onHistoryItemClickListener() {
            @Override
            public void onClick(HistoryItem item, int pos) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                if (mOnHistoryItemClickListener != null) {
                    mOnHistoryItemClickListener.onHistoryClick(item, pos);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // Rotation shown on ivLoading while a query runs. The linear interpolator keeps the speed
        // constant across repeats.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_round_rotate);
        animation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Hides the empty-state text. The spinner starts only when the adapter holds an empty,
     * non-null list, so rows from an earlier load stay visible until new data replaces them. The
     * task's flag is true only when the calculator fragment exists and its getStanderPoint returns
     * true. The task runs on a newly created cached thread pool.
     */
    private void startQueryHistory() {
        txtNoHistory.setVisibility(View.GONE);
        if (adapter.getData() != null && adapter.getData().isEmpty()) {
            ivLoading.setVisibility(View.VISIBLE);
            ivLoading.startAnimation(animation);
        }
        new QueryHistoryTask(calculatorFragment != null && calculatorFragment.getStanderPoint()).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Receives History events published on "QueryHistory" and hands their entries to
     * refreshHistory. It is removed again in onDestroy.
     */
    TopicSubscriber<History> topicSubscriber = new TopicSubscriber<History>() {
        @Override
        public void onEvent(String topic, History history) {
            refreshHistory(history.getEntries());

        }
    };

    /**
     * Replaces the adapter contents with data. A null or empty list hides the drawer title bar,
     * which holds the delete button, and shows the no-history text instead. The spinner is stopped
     * whether or not it was started.
     */
    public void refreshHistory(List<HistoryItem> data) {
        adapter.clearData();
        adapter.addData(data);
        adapter.notifyDataSetChanged();
        if (data == null || data.isEmpty()) {
            layoutDrawerTop.setVisibility(View.GONE);
            txtNoHistory.setVisibility(View.VISIBLE);
        } else {
            layoutDrawerTop.setVisibility(View.VISIBLE);
            txtNoHistory.setVisibility(View.GONE);
        }
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
    }

    /**
     * Shows the toolbar icons for currentTabIndex, first replacing it with a pending
     * notificationIndex. Page 0 shows settings only. Page 1 shows the type icon, math and history.
     * Page 2 shows refresh and add. Page 3 shows only the type icon and arrow. An index outside 0
     * to 3 changes no icons. Any exception is printed, and notificationIndex is still reset
     * afterwards.
     */
    public void switchTab() {
        try {
            if (notificationIndex != -1) {
                currentTabIndex = notificationIndex;
            }
            switch (currentTabIndex) {
                case 0:
                    ivType.setVisibility(View.GONE);
                    ivMath.setVisibility(View.GONE);
                    ivHistory.setVisibility(View.GONE);
                    ivRefreshCurrency.setVisibility(View.GONE);
                    // Stops any animation left on the refresh icon, which is hidden on this page.
                    ivRefreshCurrency.clearAnimation();
                    ivAddCurrency.setVisibility(View.GONE);
                    ivSettings.setVisibility(View.VISIBLE);
                    ivArrow.setVisibility(View.GONE);
                    ivDot.setVisibility(View.GONE);
                    break;
                case 1:
                    ivArrow.setVisibility(View.VISIBLE);
                    ivType.setVisibility(View.VISIBLE);
                    ivType.setImageResource(R.drawable.icon_calculator);
                    ivMath.setVisibility(View.VISIBLE);
                    ivHistory.setVisibility(View.VISIBLE);
                    ivRefreshCurrency.setVisibility(View.GONE);
                    ivRefreshCurrency.clearAnimation();
                    ivAddCurrency.setVisibility(View.GONE);
                    ivSettings.setVisibility(View.GONE);
                    break;
                case 2:
                    ivArrow.setVisibility(View.VISIBLE);
                    ivType.setVisibility(View.VISIBLE);
                    ivType.setImageResource(R.drawable.icon_convert_currency);
                    ivMath.setVisibility(View.GONE);
                    ivHistory.setVisibility(View.GONE);
                    ivRefreshCurrency.setVisibility(View.VISIBLE);
                    ivAddCurrency.setVisibility(View.VISIBLE);
                    ivSettings.setVisibility(View.GONE);
                    break;
                case 3:
                    ivArrow.setVisibility(View.VISIBLE);
                    ivType.setVisibility(View.VISIBLE);
                    ivType.setImageResource(R.drawable.icon_convert_unit);
                    ivMath.setVisibility(View.GONE);
                    ivRefreshCurrency.setVisibility(View.GONE);
                    ivRefreshCurrency.clearAnimation();
                    ivAddCurrency.setVisibility(View.GONE);
                    ivHistory.setVisibility(View.GONE);
                    ivSettings.setVisibility(View.GONE);
                    break;
            }
            // Reapplies the status bar colour after every page switch.
            SystemUtils.setStatusColor(this, R.color.colorPrimaryDark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationIndex = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reads the keyboard's current mode, switches the fragment to the opposite mode, and
            // shows the icon for the new mode. For example, isMath true leads to setIsMath(false)
            // and icon_math_normal.
            case R.id.iv_math:
                if (calculatorFragment != null) {
                    CalculatorKeyBoard keyBoard = calculatorFragment.getCalculatorKeyBoard();
                    if (keyBoard != null) {
                        boolean isMath = keyBoard.getIsMath();
                        calculatorFragment.setIsMath(!isMath);
                        ivMath.setImageResource(isMath ? R.drawable.icon_math_normal : R.drawable.icon_math_select);
                    }
                }
                break;
            case R.id.iv_history:
                if (drawerLayout != null) {
                    // The history icon toggles the END-side drawer.
                    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                }
                break;
            case R.id.layout_delete_history:
                showDialog();
                break;
            case R.id.iv_add_currency:
                if (mOnAddCurrencyListener != null) {
                    mOnAddCurrencyListener.onClickAddCurrency();
                }
                break;
            case R.id.layout_type:
                // Opens MyCenterActivity for a result with a cross-fade. The page chosen there
                // comes back through onActivityResult.
                transfer(MyCenterActivity.class, REQUEST_CODE_SETTING);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.iv_settings:
                if (myCenterFragment != null) {
                    // The settings icon delegates to the center fragment's performClickSettings,
                    // if that fragment exists.
                    myCenterFragment.performClickSettings();
                }

                break;
            default:

                break;
        }
    }

    /**
     * Starts HttpRequestTask when the database holds no currency rows, or when the stored update
     * day is before today. The || short-circuits, so with an empty table the stored time is never
     * compared.
     */
    private void initAllCurrency() {
        // update the currency per day, so please check time
        String timeUpdate = DBOperation.getInstance(getApplicationContext()).queryUpdateTime();
        if (DBOperation.getInstance(getApplicationContext()).isCurrencyRecordInDbEmpty() || updateTimeCompare(timeUpdate)) {
            new HttpRequestTask().execute();
        }
    }

    /**
     * Compares by calendar day only, since both sides are cut to yyyy-MM-dd before parsing. It
     * returns true when the stored day is earlier than today. A stored day one day before today
     * gives true, and today or a later day gives false. A null string, one shorter than ten
     * characters or an unparsable prefix throws, is caught, and also yields true, so a fetch
     * follows.
     */
    private boolean updateTimeCompare(String timeUpdate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String systemTime = df.format(new Date());
        Calendar calBeginDate = Calendar.getInstance();
        Calendar calEndDate = Calendar.getInstance();

        try {
            calEndDate.setTime(df.parse(systemTime));
            calBeginDate.setTime(df.parse(timeUpdate.substring(0, 10)));
            return !(calBeginDate.compareTo(calEndDate) >= 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the subscription in initUI so the topic holds no destroyed activity, and
        // drops the idle-time runnables that dispatchTouchEvent posted.
        NotificationCenter.defaultCenter().unsubscribe("QueryHistory", topicSubscriber);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds the confirmation dialog once and reuses it, and does nothing while the activity is
     * finishing. The left button only dismisses. The right button dismisses, clears stored
     * history, and re-queries unless clearHistory returns -1, so the drawer shows the empty state.
     * Calling this while the dialog is showing hides it instead.
     */
    private void showDialog() {
        if (isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new CustomDialog(this);
            dialog.setContent(getString(R.string.delete_history_hint));
            dialog.setOnLeftClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnRightClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        if (DBOperation.getInstance(getApplicationContext()).clearHistory() != -1) {
                            startQueryHistory();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (dialog.isShowing()) {
            dialog.hide();
        } else {
            dialog.show();
        }
    }

    /**
     * Rebuilds the tag format that FragmentPagerAdapter gives its pages ("android:switcher:" +
     * pager id + ":" + position), so initFragment can find fragments restored after recreation.
     */
    private String makeFragmentName(long index) {
        return "android:switcher:" + R.id.viewpager + ":" + index;
    }

    /**
     * Main-thread handler for the delayed idle checks posted in dispatchTouchEvent. mRunnable
     * forwards to the screen listener.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnClickScreenListener != null) {
                mOnClickScreenListener.onClickScreen();
            }
        }
    };

    /**
     * Acts only on the calculator page. A touch-down cancels every pending callback. A release
     * cancels them, then checks 100 ms later whether the calculator shows a RESULT; if so,
     * mRunnable runs 2000 ms after that. The screen listener therefore fires about 2.1 s after the
     * last release, unless another touch arrives first. The event is always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (currentTabIndex == 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (calculatorFragment != null) {
                                    if (calculatorFragment.getCurrentState() == Constant.CalculatorState.RESULT) {
                                        mHandler.postDelayed(mRunnable, 2000);
                                    }
                                }
                            }
                        }, 100);
                        break;
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            // Any failure during dispatch is printed and reports the event as not consumed instead
            // of crashing.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK) {
            // The page picked in MyCenterActivity, or -1 for none. The jump is not animated, and
            // onPageSelected then updates the index and icons.
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the dot each time the activity returns to the foreground.
        ivDot.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}

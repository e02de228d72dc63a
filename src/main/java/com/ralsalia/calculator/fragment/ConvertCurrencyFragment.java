/*
 * Shows the currencies the user has selected as a list that can be reordered by dragging after a
 * long press, shortened by deleting rows, and extended through a selection screen. The rows are
 * read from the database by CurrencyQueryTask, whose three steps call back into this fragment's
 * onPreExecute, doInBackground and onPostExecute with a flag that tells a first load from a
 * refresh. A refresh tap starts HttpRequestTask and two animations, a spinning refresh view and a
 * sliding title. The outcome arrives as an Integer on the "currency_result" topic, which the
 * fragment listens to between onStart and onStop. Every reorder writes positions back to the
 * database so that later loads keep the order.
 */
package com.ralsalia.calculator.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.CurrencySelectActivity;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.adapter.CurrencyDragAdapter;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.http.HttpRequestTask;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.DeviceManager;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;
import com.ralsalia.calculator.view.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConvertCurrencyFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CurrencyDragAdapter mAdapter;
    /**
     * Handed to the adapter at construction and afterwards only changed in place, never
     * reassigned; each change here is followed by the matching notify call on the adapter.
     */
    private List<CurrencyItemBean> mDatas = new ArrayList<>();
    private ItemTouchHelper mHelper;
    private TextView mTvAddCurrency;
    private TextView mTvAdjustOrder;
    /**
     * Request code passed by goSelectCurrency and matched in onActivityResult.
     */
    private static final int SELECT_CURRENCY = 1;

    private WrapContentLinearLayoutManager mLinearLayoutManager;
    private AlertDialog mDialog;
    private int mFromDragPosition = 0;      //拖动下的origin position
    /**
     * Last action state reported by ItemTouchHelper; the refresh listener refuses to start while
     * it equals ACTION_STATE_DRAG.
     */
    private int actionDragState = 0;
    private TextView mTvTitle;
    private ImageView mIvLoading;
    private Animation mAnimation;
    private int mScreenWidth;
    /**
     * View passed by the latest refresh tap; it stays null until the first tap, which
     * stopTranslateAnimation tolerates.
     */
    private View mRefreshView;
    /**
     * True from a refresh tap until onPostExecute or a failure result clears it; while set,
     * further refresh taps and long-press drags are ignored.
     */
    private boolean isCurrentRefresh = false;
    private NestedScrollView mScrollView;
    private Vibrator mVibrator;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currency_main, container, false);
        // The order matters: initAdapter needs mRecyclerView from initView, initEvent registers
        // listeners on mAdapter, and initDefaultCurrency writes the defaults synchronously so the
        // asynchronous query in initData already sees them.
        initView(view);
        initAdapter();
        initEvent();
        initDefaultCurrency();
        initData();
        return view;
    }

    private void initView(View view) {
        mScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvAddCurrency = (TextView) view.findViewById(R.id.tv_add_currency);
        mTvAddCurrency.setText("+ " + getString(R.string.click_from_below_part2));
        mTvAdjustOrder = (TextView) view.findViewById(R.id.tv_adjust_order);
        mIvLoading = (ImageView) view.findViewById(R.id.iv_loading);
        // Rotation for the first-load spinner mIvLoading; the refresh view gets its own instance
        // in startTranslateAnimation.
        mAnimation = AnimationUtils.loadAnimation(
                mActivity.getApplicationContext(), R.anim.anim_round_rotate);
        mAnimation.setInterpolator(new LinearInterpolator());
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Display width in pixels, used to work out how far the centered title slides during a
        // refresh.
        mScreenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();

    }

    /**
     * Seeds the first two selected currencies, guarded by the is_default_currency preference and
     * by the database already reporting a default.
     */
    private void initDefaultCurrency() {

            // Once the flag is set, every later call ends here.
            if (SPUtils.getInstance().getBoolean("is_default_currency",false)){
                SPUtils.getInstance().put("is_default_currency",true);
                return;
            }
            if(DBOperation.getInstance(CalculatorApplication.getInstance()).isHasDefaultCurrency()){
                return;
            }
            // Looks up the currency for the device's country code; the result may be empty.
            String localCurrencyName = DBOperation.getInstance(CalculatorApplication.getInstance()).queryCurrencyForCountry(DeviceUtil.getCountryCode(CalculatorApplication.getInstance()));
            // For example, a country that maps to a currency other than USD gets that currency
            // selected with order 1 and USD with order 2; an empty result, or USD itself, gives
            // USD then EUR.
            if(!TextUtils.isEmpty(localCurrencyName) && !"USD".equals(localCurrencyName)){
                DBOperation.getInstance(CalculatorApplication.getInstance()).updateCurrencyIsSelected(1,1,localCurrencyName);
                DBOperation.getInstance(CalculatorApplication.getInstance()).updateCurrencyIsSelected(1,2,"USD");
            }else {
                DBOperation.getInstance(CalculatorApplication.getInstance()).updateCurrencyIsSelected(1,1,"USD");
                DBOperation.getInstance(CalculatorApplication.getInstance()).updateCurrencyIsSelected(1,2,"EUR");
            }
            // The flag is written only after both updates, so an exception above leaves seeding to
            // be tried again on the next creation.
            SPUtils.getInstance().put("is_default_currency",true);
    }

    private void initData() {
        // First-load path: the spinner is shown and the adapter's initData runs; also used after
        // the selection screen returns RESULT_OK.
        new CurrencyQueryTask(ConvertCurrencyFragment.this,false).execute();
    }

    /**
     * Holds the fragment through a WeakReference so a pending task does not keep it from being
     * collected; each step does nothing once the reference is cleared.
     */
    static class CurrencyQueryTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Fragment> mFragment;
        private boolean isRefresh;

        public CurrencyQueryTask(Fragment fragment, boolean isRefresh) {
            this.mFragment = new WeakReference<Fragment>(fragment);
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cast assumes the referenced fragment is a ConvertCurrencyFragment, although the
            // constructor accepts any Fragment.
            ConvertCurrencyFragment fragment = (ConvertCurrencyFragment) mFragment.get();
            if (fragment != null) {
                fragment.onPreExecute(isRefresh);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            ConvertCurrencyFragment fragment = (ConvertCurrencyFragment) mFragment.get();
            if (fragment != null) {
                fragment.doInBackground(isRefresh);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ConvertCurrencyFragment fragment = (ConvertCurrencyFragment) mFragment.get();
            if (fragment != null) {
                fragment.onPostExecute(isRefresh);
            }
        }
    }

    public void onPreExecute(boolean isRefresh) {
        // Only a first load shows mIvLoading; a refresh already shows the spinning refresh view
        // started by the tap.
        if (!isRefresh) {
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.startAnimation(mAnimation);
        }
    }

    /**
     * Hands the query result from the background step to onPostExecute on the main thread.
     */
    private List<CurrencyItemBean> mLoaded;

    /**
     * Runs on the background thread. It reads the selected currencies from the database; the list
     * shows them from onPostExecute, on the main thread, as the adapter's list may change only there.
     */
    public void doInBackground(boolean isRefresh) {
        mLoaded = DBOperation.getInstance(CalculatorApplication.getInstance()).queryCurrencyItemIsSelected();
    }

    public void onPostExecute(boolean isRefresh) {
        // Refills the shared list in place so the adapter keeps working on the same instance.
        mDatas.clear();
        mDatas.addAll(mLoaded);
        if (!isRefresh) {
            mAdapter.initData();
        }
        // With rows, a range change carrying the "playload" payload reaches the adapter's payload
        // bind; with none, the whole data set is announced changed instead.
        if (mDatas.size() > 0) {
            mAdapter.notifyItemRangeChanged(0, mDatas.size(), "playload");
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
        showTextAboutList();
        showUpdateTime();
        // Clearing the flag here allows a new refresh and long-press drags again.
        isCurrentRefresh = false;

        if (isRefresh) {
            // On a refresh the title slides back, and the end of that slide redraws the update
            // time over the "refreshing" text.
            stopTranslateAnimation(mRefreshView, mTvTitle);
        }

    }

    /**
     * Reuses one lazily built dialog; the content view is set after show(), when the AlertDialog
     * has already installed its own layout, so this layout replaces it.
     */
    private void showFailDialog() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mActivity).create();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_currency_error);
            window.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            // Dismissing the dialog is what stops the refresh animations after an update failure,
            // since that branch of topicSubscriber leaves them running.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopTranslateAnimation(mRefreshView, mTvTitle);
                }
            });
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.windowAnimations = R.style.dialogAnim;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    /**
     * Handles "currency_result" codes: success re-reads the database on the refresh path, an
     * update failure shows the dialog only while the activity is not finishing and the fragment is
     * visible to the user, and a fetch failure stops the animations at once.
     */
    TopicSubscriber<Integer> topicSubscriber = new TopicSubscriber<Integer>() {
        @Override
        public void onEvent(String topic, Integer result) {
            switch (result.intValue()) {
                case HttpRequestTask.CURRENCY_UPDATE_SUCCESS:
                    refreshData();
                    break;
                case HttpRequestTask.CURRENCY_UPDATE_FAIL:
                    if (!mActivity.isFinishing()) {
                        if (getUserVisibleHint()) {
                            showFailDialog();
                        }
                    }
                    isCurrentRefresh =false;
                    break;
                case HttpRequestTask.CURRENCY_FETCH_FAIL:
                    isCurrentRefresh = false;
                    stopTranslateAnimation(mRefreshView, mTvTitle);
                    break;
            }
        }
    };


    /**
     * Refresh path: no spinner and no adapter initData, and the title animation is stopped once
     * the rows are shown.
     */
    private void refreshData() {
        new CurrencyQueryTask(ConvertCurrencyFragment.this, true).execute();
    }


    /**
     * Prefers the saved "when_update" preference and falls back to the stored time of the USD row;
     * the title is hidden when neither gives text.
     */
    private void showUpdateTime() {
        String when_update = SPUtils.getInstance().getString("when_update", "");
        if (TextUtils.isEmpty(when_update)) {
            when_update = DBOperation.getInstance(mActivity.getApplicationContext())
                    .queryCurrencyTimeByShortName("USD");
        }
        if (!TextUtils.isEmpty(when_update)) {
            mTvTitle.setVisibility(View.VISIBLE);
            // getString needs the fragment to be attached, and this method also runs from an
            // animation end listener that may fire later.
            if (isAdded()) {
                mTvTitle.setText(
                        String.format("%s %s", getString(R.string.currency_time), when_update));
            }
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    private void showTextAboutList() {
        // The reorder hint needs at least two rows; with one row there is nothing to reorder, so
        // it is hidden.
        if (mDatas.size() > 1) {
            mTvAdjustOrder.setVisibility(View.VISIBLE);
        } else {
            mTvAdjustOrder.setVisibility(View.GONE);
        }
        mTvAddCurrency.setVisibility(View.VISIBLE);

    }


    private void initAdapter() {
        mAdapter = new CurrencyDragAdapter(mActivity, mDatas);
        mLinearLayoutManager = new WrapContentLinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The list does not scroll by itself; it scrolls as part of the enclosing
        // NestedScrollView.
        mRecyclerView.setNestedScrollingEnabled(false);
        mHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Vertical drag only and no swipe; rows are removed through the adapter's delete
                // listener instead.
                int swipeFlags = 0;
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Walks the moved item to its target by adjacent swaps, keeping the other items in
                // order; for example, from 1 to 4 swaps 1↔2, 2↔3 and 3↔4. switchPosition then
                // stores the new order of the items at the two end positions.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mDatas, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mDatas, i, i - 1);
                    }
                }
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                switchPosition(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Recorded for the refresh listener; it becomes ACTION_STATE_IDLE when the drag
                // ends, which allows refreshing again.
                actionDragState = actionState;
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    NLog.e("actionState", "actionState:" + actionState);
                    // The cast assumes the adapter only creates CurrencyDragHolder rows.
                    mAdapter.setBackground((CurrencyDragAdapter.CurrencyDragHolder) viewHolder);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Rebinds every row between the long-press start and the drop, both ends included;
                // picked at 1 and dropped at 4, or the reverse, both give
                // notifyItemRangeChanged(1, 4, ...), covering rows 1 to 4.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (mFromDragPosition >= adapterPosition) {
                    mAdapter.notifyItemRangeChanged(adapterPosition, mFromDragPosition - adapterPosition + 1, "playload");
                } else {
                    mAdapter.notifyItemRangeChanged(mFromDragPosition, adapterPosition - mFromDragPosition + 1, "playload");
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only from the adapter's long-click listener through startDrag, so
                // that listener can refuse during a refresh.
                return false;
            }
        });
        mHelper.attachToRecyclerView(mRecyclerView);
    }

    private void initEvent() {
        ((MainActivity) mActivity).setOnRefreshCurrencyListener(new MainActivity.onRefreshCurrencyListener() {
            @Override
            public void onClickRefreshCurrency(View view) {
                // no refresh while an item is being dragged
                if (actionDragState != ItemTouchHelper.ACTION_STATE_DRAG && !isCurrentRefresh) {
                    // Set before the request starts so repeated taps are ignored until
                    // onPostExecute or a failure result clears it.
                    isCurrentRefresh = true;
                    mRefreshView = view;
                    startTranslateAnimation(view, mTvTitle);
                    getNewCurrency();
                    mScrollView.scrollTo(0,0);
                }
            }
        });

        ((MainActivity) mActivity).setOnAddCurrencyListener(new MainActivity.onAddCurrencyListener() {
            @Override
            public void onClickAddCurrency() {
                goSelectCurrency("addcur");
            }
        });

        mTvAddCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSelectCurrency("addcurrencies");
            }
        });
        mAdapter.setOnShowDialogListener(new CurrencyDragAdapter.onShowDialogListener() {
            @Override
            public void onShowDialog(int position) {
                // Moves the row at position to index 0.
                scrollToTop(position, 0);
            }
        });
        mAdapter.setOnDelListener(new CurrencyDragAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos, CurrencyDragAdapter.CurrencyDragHolder holder) {
                // Ignores positions outside the list, such as a row that is already gone.
                if (pos >= 0 && pos < mDatas.size()) {
                    // Deselects the currency with order -1; this must run before the remove, since
                    // it reads the short name from the list.
                    DBOperation.getInstance(
                            mActivity.getApplicationContext()).updateCurrencyIsSelected(
                            0,
                            -1,
                            mDatas.get(pos).getShortedform());
                    mDatas.remove(pos);
                    mAdapter.notifyItemRemoved(pos);
                    holder.swipe.quickClose();
                    if (mDatas.size() > 0) {
                        // Rows from pos onward have shifted up by one, so they are rebound from
                        // pos to the end.
                        mAdapter.notifyItemRangeChanged(pos, mDatas.size() - pos, "playload");
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    showTextAboutList();
                }
            }
        });
        mAdapter.setOnLongClickListener(new CurrencyDragAdapter.onLongClickListener() {
            @Override
            public void onLongClick(int position, RecyclerView.ViewHolder holder) {
                // No dragging while a refresh is running.
                if (isCurrentRefresh == true) {
                    return;
                }
                mHelper.startDrag(holder);
                // Start position for the rebind range worked out in clearView.
                mFromDragPosition = position;
                if(mVibrator != null) {
                    // Short 70 ms vibration to mark the start of the drag.
                    mVibrator.vibrate(70);
                }
            }
        });
    }

    private void goSelectCurrency(String way) {
        // The result comes back through onActivityResult, which reloads the list on RESULT_OK.
        startActivityForResult(new Intent(mActivity, CurrencySelectActivity.class), SELECT_CURRENCY);
        mActivity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);

    }

    /**
     * Spins the tapped view and slides the title sideways, showing the "refreshing" text as the
     * slide starts.
     */
    private void startTranslateAnimation(View imageView, final TextView tvTitle) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(
                mActivity, R.anim.anim_round_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);

        // defaultLeft is the title's left edge when centered; for example, a 1080 px screen and a
        // 400 px title give 340, and with 16 dp equal to 48 px bigCenterLeft is 388. Left-to-right
        // layouts slide right by bigCenterLeft, right-to-left layouts slide left by defaultLeft.
        int defaultLeft = (mScreenWidth - tvTitle.getMeasuredWidth()) / 2;
        int bigCenterLeft = defaultLeft + DeviceManager.dip2px(mActivity, 16);

        final ObjectAnimator translateAnim = ObjectAnimator.ofFloat(tvTitle,
                "translationX",
                DeviceUtil.isRtl(mActivity) ? -defaultLeft :  bigCenterLeft);        //只适合居中状态下左右平移
        translateAnim.setInterpolator(new LinearInterpolator());

        translateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvTitle.setText(R.string.refreshing);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (translateAnim.isRunning()) {
            translateAnim.cancel();
        }
        translateAnim.start();
    }

    private void stopTranslateAnimation(View iv, TextView tvTitle) {
        // Either view may still be null, for example before the first refresh tap or when the
        // visibility hint arrives before the views exist.
        if (iv != null) {
            iv.clearAnimation();
        }
        if (tvTitle != null) {
            // Slides the title back to its resting place; the end listener then replaces the
            // "refreshing" text with the update time.
            tvTitle.animate().translationX(0)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showUpdateTime();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

        }
    }

    /**
     * Moves the item at from up to to by adjacent swaps, storing each pair's order. For example,
     * from 3 and to 0 swap 3↔2, 2↔1, then 1↔0. Nothing moves when from is not greater than to.
     */
    private void scrollToTop(int from, int to) {
        try {
            mScrollView.scrollTo(0, 0);
            for (int i = from;i > to;i--) {
                Collections.swap(mDatas, i, i - 1);
                switchPosition(i, i - 1);
                mAdapter.notifyItemMoved(i, i - 1);
                // Both rows are rebound after the move because their positions changed.
                mAdapter.notifyItemChanged(i);
                mAdapter.notifyItemChanged(i - 1);
            }
        } catch (Exception e) {
        }
    }

    private void getNewCurrency() {
        // Runs the request on its own executor instead of AsyncTask's default serial one, so it is
        // not queued behind other tasks; its outcome is handled by topicSubscriber.
        HttpRequestTask httpRequestTask = new HttpRequestTask();
        final Executor executor = Executors.newCachedThreadPool();
        httpRequestTask.executeOnExecutor(executor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed selection reloads the list through the first-load path.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_CURRENCY) {
            initData();
        }
    }

    /**
     * Writes the current list index of both items back as their order, counted from 1 like the
     * defaults and added currencies, so it must follow the swap in mDatas. getActivity() requires
     * the fragment to be attached.
     */
    private void switchPosition(int from, int to) {
        // For example, after rows 0 and 1 swap, the item now at index 0 is stored with order 1 and
        // the one at index 1 with order 2.
        DBOperation.getInstance(getActivity().getApplicationContext())
                .updateCurrencyIsSelected(1,
                        from + 1, mDatas.get(from).getShortedform());
        DBOperation.getInstance(getActivity().getApplicationContext())
                .updateCurrencyIsSelected(1,
                        to + 1, mDatas.get(to).getShortedform());
    }

    @Override
    public void onStart() {
        // Subscribed here and removed in onStop, so results that arrive while the fragment is
        // stopped are not handled.
        NotificationCenter.defaultCenter()
                .subscriber("currency_result", topicSubscriber);
        super.onStart();
    }

    @Override
    public void onStop() {
        isLoading = true;
        NotificationCenter.defaultCenter().unsubscribe
                ("currency_result", topicSubscriber);
        super.onStop();
    }

    /**
     * Set true in onStop, false when the fragment becomes visible, and true again in onResume
     * while visible.
     */
    boolean isLoading = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isLoading = false;
        } else {
            // When the fragment is hidden from the user, the refresh animations stop and the title
            // slides back.
            stopTranslateAnimation(mRefreshView, mTvTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (!isLoading) {
                isLoading = true;
            }
        }
    }

}

/*
 * Shows a list of currencies in which one amount is typed and every other row is converted from
 * it. The first row's amount, mBaseNumber, is divided by that row's getCurrencyTousd rate to give
 * the shared value mUsdBig. Each row being bound then multiplies mUsdBig by its own rate to get
 * its amount. Tapping a row highlights it and opens a calculator dialog: each result replaces
 * mBaseNumber and mUsdBig and rebinds every row, and dismissing the dialog clears the highlight.
 * initData must run before rows bind, since a null mUsdBig makes every unhighlighted row show "0".
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.BaseActivity;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.fragment.SimpleCalculatorDialogFragment;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.view.SwipeMenuLayout;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CurrencyDragAdapter extends RecyclerView.Adapter<CurrencyDragAdapter.CurrencyDragHolder> {
    private static final String TAG = CurrencyDragAdapter.class.getSimpleName();
    private List<CurrencyItemBean> mCurrencyItemBeans = new ArrayList<>();
    private Context mContext;
    private onShowDialogListener mOnShowDialogListener;
    private onLongClickListener mOnLongClickListener;
    private onSwipeListener mOnSwipeListener;
    /**
     * Amount of the first row as typed; it starts at 100 and is replaced by each clamped
     * calculator result.
     */
    private String mBaseNumber = "100";
    /**
     * Calculator formula shown in the highlighted row while the dialog is open; when it is empty,
     * that row shows its stored number instead.
     */
    private String mExpr = "";
    /**
     * First row's amount divided by its rate, kept to 100 decimal places; rows multiply it by
     * their own rate. It stays null until initData or a calculator result sets it.
     */
    private BigDecimal mUsdBig;
    /**
     * Upper bound for a calculator result; larger results are cut to this value, and negative ones
     * are raised to 0.
     */
    private static final String MAX_COUNT = "999999999999";

    public CurrencyDragAdapter(Context context, List<CurrencyItemBean> list) {
        mContext = context;
        mCurrencyItemBeans = list;
        // Only a BaseActivity context gives handleClick an activity to show the dialog from; any
        // other context leaves mActivity null, so the dialog is never shown.
        if (mContext instanceof BaseActivity) {
            mActivity = (BaseActivity) mContext;
        }
    }

    public void setOnShowDialogListener(onShowDialogListener onShowDialogListener) {
        mOnShowDialogListener = onShowDialogListener;
    }

    public void setOnLongClickListener(onLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    public void setOnDelListener(onSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    /**
     * Alternates the row's shadow drawable by even or odd adapter position. A holder with no
     * position reports -1, whose remainder is -1 rather than 0, so it gets the gray drawable.
     */
    public void setBackground(CurrencyDragHolder holder) {
        RelativeLayout rlContent = holder.rlContent;
        if (holder.getAdapterPosition() % 2 == 0) {
            rlContent.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_shadow));
        } else {
            rlContent.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_shadow_gray));
        }
    }

    /**
     * Fixes mUsdBig from the first row only while it is still null, so calling this again keeps a
     * calculator result; it also writes mBaseNumber into that row. An empty or null list resets
     * the base to 100 and drops mUsdBig, so the next non-empty list starts fresh.
     */
    public void initData() {
        if (mCurrencyItemBeans != null && mCurrencyItemBeans.size() > 0) {
            CurrencyItemBean currencyItemBean = mCurrencyItemBeans.get(0);
            if (mUsdBig == null) {
                mUsdBig = getUsdBig(mBaseNumber, currencyItemBean.getCurrencyTousd());
            }
            currencyItemBean.setCurrencyNumber(mBaseNumber + "");
        } else {
            mBaseNumber = "100";
            mUsdBig = null;
        }
    }

    @Override
    public CurrencyDragHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CurrencyDragHolder(LayoutInflater.from(mContext).inflate(R.layout.item_currency_drag, null));
    }

    /**
     * Sets every listener again with the position captured now, then styles the row either as a
     * converted amount or as the highlighted row being edited.
     */
    @Override
    public void onBindViewHolder(final CurrencyDragHolder holder, final int position) {
        final CurrencyItemBean itemBean = mCurrencyItemBeans.get(position);
        holder.rlContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception thrown while handling the tap, including one from showing the
                // dialog, is caught here and the tap simply ends.
                try {
                    handleClick(position, holder, itemBean);
                } catch (Exception e) {
                }
            }
        });
        holder.rlContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onLongClick(position, holder);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onDel(position, holder);
                }
            }
        });
        // Amounts keep left-to-right order under right-to-left locales; this call needs API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            holder.tvCount.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // Unhighlighted rows recompute their amount from mUsdBig and store it back into the item,
        // so handleClick passes the current value to the calculator. Example: mUsdBig 50 and a
        // rate of 4 give "200".
        if (!itemBean.isItemClicked()) {
            String localCount = getLocalCount(mUsdBig, itemBean.getCurrencyTousd());
            mCurrencyItemBeans.get(position).setCurrencyNumber(localCount);
            holder.tvCount.setText(itemBean.getCurrencyNumber());
            holder.rlContent.setBackgroundColor(position % 2 == 0 ? mContext.getResources().getColor(R.color.white_bg) : mContext.getResources().getColor(R.color.bg_shape_light));
            holder.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            holder.tvCount.setTextColor(mContext.getResources().getColor(R.color.black_txt));
            holder.tvShort.setTextColor(mContext.getResources().getColor(R.color.black_txt));
            holder.tvCountInvisible.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.VISIBLE);
        } else {
            // The highlighted row shows the formula while one exists, and otherwise the number it
            // already holds.
            holder.tvCount.setText(TextUtils.isEmpty(mExpr) ? itemBean.getCurrencyNumber() : mExpr);
            holder.rlContent.setBackgroundColor(mContext.getResources().getColor(R.color.gray_select_bg));
            holder.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            holder.tvCount.setTextColor(mContext.getResources().getColor(R.color.white_txt));
            holder.tvShort.setTextColor(mContext.getResources().getColor(R.color.white_txt));
            holder.tvCountInvisible.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.GONE);
        }
        holder.tvName.setText(itemBean.getCurrencyName());
        holder.tvShort.setText(itemBean.getShortedform());
        try {
            // The flag drawable is looked up by the name stored in the item. Any failure clears
            // the flag a recycled row still shows, and the rest of the row still binds.
            int resId = mContext.getResources().getIdentifier(itemBean.getCurrencyFlag(), "drawable", mContext.getPackageName());
            Picasso.with(mContext).load(resId).into(holder.ivFlag);
        } catch (Exception e) {
            holder.ivFlag.setImageDrawable(null);
        }
    }

    private BaseActivity mActivity;

    /**
     * Highlights the tapped row and opens the calculator, or closes the dialog when it cannot be
     * shown again. The clicked flag goes on index 0 whatever row was tapped; the tapped holder
     * itself is restyled directly below, and later rebinds style rows by the flag.
     */
    private void handleClick(final int position, final CurrencyDragHolder holder, final CurrencyItemBean currencyItemBean) {
        if (mOnShowDialogListener != null) {
            mOnShowDialogListener.onShowDialog(position);
        }
        // Clears every flag first, so at most one row, the first, stays marked.
        for (int i = 0; i < getItemCount(); i++) {
            mCurrencyItemBeans.get(i).setItemClicked(false);
        }
        if (!mCurrencyItemBeans.isEmpty()) {
            mCurrencyItemBeans.get(0).setItemClicked(true);
        }
        holder.tvCountInvisible.setVisibility(View.GONE);
        holder.rlContent.setBackgroundColor(mContext.getResources().getColor(R.color.gray_select_bg));
        holder.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        holder.tvCount.setTextColor(mContext.getResources().getColor(R.color.white_txt));
        holder.tvShort.setTextColor(mContext.getResources().getColor(R.color.white_txt));
        holder.tvName.setVisibility(View.GONE);
        //调用自定义dialog类，实例化dialog对象
        if (mDialogFragment == null) {
            mDialogFragment = new SimpleCalculatorDialogFragment();
        }
        // Shows the dialog only while the activity is alive and this fragment is not added,
        // visible or being removed; otherwise the tap dismisses the dialog and returns.
        if (mActivity != null && !mActivity.isFinishing() && mDialogFragment != null && !mDialogFragment.isAdded() && !mDialogFragment.isVisible() && !mDialogFragment.isRemoving()) {

            Bundle bundle = new Bundle();
            // The calculator starts from the row's current amount, passed under the key
            // "calculator_result".
            bundle.putString("calculator_result", currencyItemBean.getCurrencyNumber());
            mDialogFragment.setArguments(bundle);

            mDialogFragment.show(mActivity.getSupportFragmentManager()
                    .beginTransaction().remove(mDialogFragment), TAG);
            mDialogFragment.setOnCalculateResultListener(new SimpleCalculatorDialogFragment.onCalculateResultListener() {
                @Override
                public void calculateResult(String formula, String result) {
                    String currentPoint = StringUtils.getCurrentPoint();
                    // Rewrites the formula for display: / becomes ÷, * becomes ×, and each .
                    // becomes the separator from StringUtils.getCurrentPoint. Example: "12.5*2"
                    // reads "12.5×2" when that separator is a dot.
                    formula = formula.replaceAll("/", "÷").replaceAll("[*]", "×").replaceAll("[.]", currentPoint);
                    // Clamps the result to the range 0 through MAX_COUNT. A result that does not
                    // parse is kept unchanged, and getUsdBig then turns it into 0.
                    try {
                        BigDecimal bigDecimal = new BigDecimal(result);
                        if (bigDecimal.compareTo(new BigDecimal(MAX_COUNT)) == 1) {
                            result = MAX_COUNT;
                        } else if (bigDecimal.compareTo(new BigDecimal("0")) < 0) {
                            result = "0";
                        }
                    } catch (Exception e) {

                    }
                    // The result is taken as the first row's amount and every row is rebound. No
                    // payload-aware bind is overridden, so RecyclerView falls back to
                    // onBindViewHolder: unhighlighted rows recompute, and the highlighted row
                    // shows the new formula.
                    if (!mCurrencyItemBeans.isEmpty()) {
                        mUsdBig = getUsdBig(result, mCurrencyItemBeans.get(0).getCurrencyTousd());
                        mBaseNumber = result;
                        mExpr = formula;
                        notifyItemRangeChanged(0, getItemCount(), "playload");
                    }

                }
            });
            mDialogFragment.setOnDialogDismissListener(new SimpleCalculatorDialogFragment.onDialogDismissListener() {

                @Override
                public void onDismiss(String formula, String result) {
                    // Clearing the flag sends row 0 back through the unhighlighted branch, which
                    // recomputes its amount. Example: result 100 and rate 3 give mUsdBig 33.33…;
                    // times 3 that is 99.99…, which rounds to "100". Dropping mDialogFragment
                    // makes the next tap build a new dialog.
                    if (!mCurrencyItemBeans.isEmpty()) {
                        mCurrencyItemBeans.get(0).setItemClicked(false);
                        mExpr = "";
                        mDialogFragment = null;
                        notifyItemRangeChanged(0, getItemCount(), "playload");
                    }
                }
            });
        } else {
            mDialogFragment.dismiss();
            return;
        }


    }

    private SimpleCalculatorDialogFragment mDialogFragment;

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCurrencyItemBeans == null ? 0 : mCurrencyItemBeans.size();
    }

    /**
     * Told the tapped position before the dialog opens.
     */
    public interface onShowDialogListener {
        void onShowDialog(int position);
    }

    public interface onLongClickListener {
        void onLongClick(int position, RecyclerView.ViewHolder holder);
    }

    /**
     * Receives the position and holder when a row's delete area is tapped.
     */
    public interface onSwipeListener {
        void onDel(int position, CurrencyDragHolder holder);
    }

    public class CurrencyDragHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlContent;
        RelativeLayout rlDelete;
        ImageView ivFlag;
        TextView tvShort;
        TextView tvCount;
        TextView tvName;
        TextView tvCountInvisible;
        /**
         * Public so code outside the adapter can reach the row's swipe layout.
         */
        public SwipeMenuLayout swipe;

        public CurrencyDragHolder(View itemView) {
            super(itemView);
            swipe = (SwipeMenuLayout) itemView.findViewById(R.id.swipe);
            rlContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            rlDelete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            ivFlag = (ImageView) itemView.findViewById(R.id.iv_flag);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvCountInvisible = (TextView) itemView.findViewById(R.id.tv_count_invisible);
            tvShort = (TextView) itemView.findViewById(R.id.tv_short);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Divides an amount by a rate to 100 decimal places, rounding half up; for example, "100" and
     * "2" give 50. A null or unparsable string, or a zero rate (which makes divide throw), yields
     * 0.
     */
    private BigDecimal getUsdBig(String result, String usd) {
        BigDecimal resultBig;

        try {
            BigDecimal usdBigDecimal = new BigDecimal(usd);
            resultBig = new BigDecimal(result);
            resultBig = resultBig.divide(usdBigDecimal, 100, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
            resultBig = new BigDecimal("0");
        }
        return resultBig;
    }

    /**
     * Converts the shared value into one currency and formats it. Amounts of 1 or more keep two
     * decimals, while nonzero smaller ones, negatives included, keep two significant digits:
     * 0.012345 becomes "0.012". A null shared value or a bad rate gives "0".
     */
    private String getLocalCount(BigDecimal bigDecimal, String usd) {
        String total;
        try {
            BigDecimal resultBigDecimal = new BigDecimal(usd).multiply(bigDecimal);
            Double doubleNum = resultBigDecimal.doubleValue();
            if (doubleNum >= 1) {
                total = resultBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            } else if (doubleNum != 0) {
                total = resultBigDecimal.divide(BigDecimal.ONE, new MathContext(2)).toPlainString();
            } else {
                total = "0";
            }
        } catch (Exception e) {
            total = "0";
        }
        total = String.format(Locale.US, "%s", total);
        // Strip trailing zeros and a dangling decimal point
        if (total.indexOf(".") > 0) {
            // Example: "12.50" becomes "12.5"; "12.00" becomes "12.", and the next line drops the
            // point to give "12".
            total = total.replaceAll("0+?$", "");
            total = total.replaceAll("[.]$", "");
        }
        // The dot is swapped last for the separator from StringUtils.getCurrentPoint.
        String currentPoint = StringUtils.getCurrentPoint();
        return total.replaceAll("[.]", currentPoint);
    }
}

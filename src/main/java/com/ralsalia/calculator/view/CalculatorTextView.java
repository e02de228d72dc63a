package com.ralsalia.calculator.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.R;

/**
 * Text view that picks the largest step size that fits its width and replaces the selection menu
 * with a single copy item.
 */
public class CalculatorTextView extends AppCompatTextView {
    private static final String TAG = "CalculatorTextView";

    /**
     * 文字大小变化监听
     */
    private OnTextSizeChangeListener mOnTextSizeChangeListener;

    private final Paint mTempPaint = new TextPaint();
    private final Rect mTempRect = new Rect();

    private final float mMaximumTextSize;
    private final float mMinimumTextSize;
    private final float mStepTextSize;

    // Width constraint to be used during onDraw, which might not be the same as
    // getMeasuredWidth().
    private int mWidthConstraint = -1; //一行最大宽度
    private ActionMode mActionMode;
    private Context mContext;

    public CalculatorTextView(Context context) {
        this(context, null);
    }

    public CalculatorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorTextView, defStyle, 0);
        mMaximumTextSize = a.getDimension(R.styleable.CalculatorTextView_calcTextMaxSize, getTextSize());
        mMinimumTextSize = a.getDimension(R.styleable.CalculatorTextView_calcTextMinSize, getTextSize());
        // The step defaults to a third of the range: max 48, min 24 gives step 8.
        mStepTextSize = a.getDimension(R.styleable.CalculatorTextView_calcTextStepSize,
                (mMaximumTextSize - mMinimumTextSize) / 3);
        // 设置TextView是否可选中、复制
        boolean isTextSelectable = a.getBoolean(R.styleable.CalculatorTextView_calcSelectable, true);
        a.recycle();
        //设置文本长按菜单
        setCustomSelectionActionModeCallback(new MyActionModeCallback());
        // Scrolling is enabled only for focusable views.
        if (isFocusable()) {
            setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        // 设置默认文本信息大小
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(getText().toString()));

        // 设置文本布局方向
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Expressions keep left-to-right order in right-to-left locales.
            setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        setTextIsSelectable(isTextSelectable);
        setSelectAllOnFocus(true);
        setHighlightColor(getResources().getColor(R.color.select_high_light));

    }

    public void closeCopy() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * 将选中的文本复制到剪贴板
     */
    private void copySelectedText() {
        // A selection extended backward has its start after its end, so the smaller one starts the
        // copy. A missing selection makes substring throw; it is caught and nothing is copied.
        try {
            ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            String select = getText().toString().substring(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()));
            if (c != null) {
                c.setPrimaryClip(ClipData.newPlainText(null, select));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is a little bit hacky, but we have to set the width here so that it will be used in onDraw
        mWidthConstraint = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Resized after every measure, because the fit depends on this width.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(getText().toString()));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Super must still be called or the framework throws; returning null means nothing is
        // restored on recreation.
        super.onSaveInstanceState();
        return null;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(text.toString()));
    }

    @Override
    public void setTextSize(int unit, float size) {
        final float oldTextSize = getTextSize();
        super.setTextSize(unit, size);
        // The listener fires only when the size really changes, and receives the old size.
        if (mOnTextSizeChangeListener != null && getTextSize() != oldTextSize) {
            mOnTextSizeChangeListener.onTextSizeChanged(this, oldTextSize);
        }
    }

    public void setOnTextSizeChangeListener(final OnTextSizeChangeListener listener) {
        mOnTextSizeChangeListener = listener;
    }

    /**
     * Returns the largest text size, in steps from the minimum size, at which the text fits the width
     *
     * @param text
     */
    public float getVariableTextSize(String text) {
        // Before measuring, or when max is not above min, the size is left as it is.
        if (mWidthConstraint < 0 || mMaximumTextSize <= mMinimumTextSize) {
            // Not measured, bail early.
            return getTextSize();
        }
        // Capture current paint state.
        mTempPaint.set(getPaint());
        // Start with the smallest text size.
        float lastFitTextSize = mMinimumTextSize;
        // With min 24, step 8 and max 48 it tries 32, 40, 48; if 40 is too wide it returns 32. The
        // minimum is returned even if it does not fit.
        while (lastFitTextSize < mMaximumTextSize) {
            // The last step is clamped so the maximum is never passed.
            float nextSize = Math.min(lastFitTextSize + mStepTextSize, mMaximumTextSize);
            mTempPaint.setTextSize(nextSize);
            if (mTempPaint.measureText(text) <= mWidthConstraint) {
                lastFitTextSize = nextSize;
            } else {
                break;
            }
        }
        // 返回TextView处理后的文本大小
        return lastFitTextSize;
    }


    @Override
    public int getCompoundPaddingTop() {
        // Measure the top padding from the capital letter height of the text
        // instead of the top, and utilize the Paint FontMetricsInt so consistent
        // measurements are done across different EditViews (even empty ones)
        // and different devices.
        getPaint().getTextBounds("H", 0, 1, mTempRect);
        final Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
        // Distance from the font ascent down to the top of a capital letter; at most the top
        // padding is removed.
        final int boundsShift = -(fontMetrics.ascent + mTempRect.height());
        return super.getCompoundPaddingTop() - Math.min(getPaddingTop(), boundsShift);
    }

    @Override
    public int getCompoundPaddingBottom() {
        // Ditto the top, measure the bottom padding from the baseline instead of the bottom.
        final Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
        // Only the descent below the baseline is removed, again limited by the bottom padding.
        final int boundsShift = fontMetrics.descent;
        return super.getCompoundPaddingBottom() - Math.min(getPaddingBottom(), boundsShift);
    }

    public interface OnTextSizeChangeListener {
        public void onTextSizeChanged(final TextView textView, final float oldSize);
    }

    private class MyActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();// 清空所有默认菜单项
            // Kept so closeCopy can dismiss the menu later.
            mActionMode = mode;
            inflater.inflate(R.menu.menu_text_view, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.it_copy) {
                // 复制
                copySelectedText();
                // 复制完成后，关闭
                mode.finish();
            }
            // Every item counts as handled, so the system never processes it.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

    }
}

/*
 * A calculator display field that keeps the soft keyboard hidden, holds on to focus, keeps the
 * caret at the end of the text and resizes its text so the whole expression fits the available
 * width. Fitting runs in the constructor, on every measure and on every text change through
 * getVariableTextSize, and setTextSize reports real size changes to a listener. Selection and
 * insertion menus are replaced by a copy and paste action mode that works on the system clipboard,
 * and the mode in use is recorded so callers can close it. Top and bottom compound padding are
 * trimmed using font metrics.
 */
package com.ralsalia.calculator.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsalia.calculator.R;

import java.lang.reflect.Method;

public class CalculatorEditCursorText extends AppCompatEditText {

    private static final String TAG = "CalculatorEditText";

    /**
     * Auto-fit bounds and increment in pixels; each defaults to the current text size, which makes
     * maximum not exceed minimum and turns auto-fit off.
     */
    private final float mMinimumTextSize;
    private final float mStepTextSize;
    private final float mMaximumTextSize;

    private final Paint mTempPaint = new TextPaint();
    private final Rect mTempRect = new Rect();
    /**
     * Usable width in pixels, set on each measure; while it is still -1, getVariableTextSize keeps
     * the current size.
     */
    private int mWidthConstraint = -1;
    private OnTextSizeChangeListener mOnTextSizeChangeListener;
    private boolean singleLine;
    private Context mContext;
    private ActionMode mActionMode;
    /**
     * Buffer reused by paste to join the text before the selection, the clipboard text and the
     * text after it.
     */
    private StringBuilder mBuilder = new StringBuilder();


    public CalculatorEditCursorText(Context context) {
        this(context, null);
    }

    /**
     * The single-line flag is applied here, after the three-argument constructor has read it from
     * the attributes; calls that go straight to that constructor don't apply it.
     */
    public CalculatorEditCursorText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
        setSingleLine(singleLine);
        setHorizontallyScrolling(singleLine);
    }

    public CalculatorEditCursorText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalculatorEditCursorText, defStyle, 0);
        mMaximumTextSize = a.getDimension(R.styleable.CalculatorEditCursorText_calcTextMaxSize, getTextSize());
        mMinimumTextSize = a.getDimension(R.styleable.CalculatorEditCursorText_calcTextMinSize, getTextSize());
        // With the default step, a maximum of 48px and a minimum of 24px give a step of 8px, so
        // 32, 40 and 48 are tried.
        mStepTextSize = a.getDimension(R.styleable.CalculatorEditCursorText_calcTextStepSize,
                (mMaximumTextSize - mMinimumTextSize) / 3);
        singleLine = a.getBoolean(R.styleable.CalculatorEditCursorText_calcTextSingleLine, false);
        a.recycle();

        setCustomSelectionActionModeCallback(new MyActionModeCallback());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setCustomInsertionActionModeCallback(new MyActionModeCallback());
        }
        // No measure has run yet, so this keeps the current size; the real fit happens in
        // onMeasure.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(getText().toString()));
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setShowSoftInputOnFocus(false);
        } else {
            setShowSoftInputOnFocusCompat(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setTextDirection(TEXT_DIRECTION_LTR);
        }
        // When focus leaves, it is requested straight back and the caret shown, so the display
        // keeps its cursor.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    requestFocus();
                    setCursorVisible(true);
                }
            }
        });
        // On empty text the copy and paste mode is started directly and the click consumed;
        // otherwise all text is selected and false lets the framework's own long-click handling go
        // on.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TextUtils.isEmpty(CalculatorEditCursorText.this.getText().toString())) {
                    startCallback();
                    return true;
                }
                selectAll();
                return false;
            }
        });
        setHighlightColor(getResources().getColor(R.color.select_high_light));
    }

    /**
     * Uses a floating mode from API 23, where the type can be passed, and the primary mode before
     * it.
     */
    public void startCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActionMode(new MyActionModeCallback(), ActionMode.TYPE_FLOATING);
        } else {
            startActionMode(new MyActionModeCallback());
        }
    }

    /**
     * Finishes the last mode recorded by onPrepareActionMode, if there is one.
     */
    public void closeCopy() {
        if (null != mActionMode)
            mActionMode.finish();
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    public void setActionMode(ActionMode mActionMode) {
        this.mActionMode = mActionMode;
    }

    private class MyActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The default menu is cleared and replaced with the copy and paste menu, and the mode
            // is stored so closeCopy and getActionMode can reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mode.setType(ActionMode.TYPE_FLOATING);
            }
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();
            mActionMode = mode;
            inflater.inflate(R.menu.menu_edit_text, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Each handled item closes the mode after acting; other items do nothing but are still
            // reported as handled.
            switch (item.getItemId()) {
                case R.id.it_copy:
                    copySelectedText();
                    mode.finish();
                    break;
                case R.id.it_paste:
                    pasteText(mBuilder);
                    mode.finish();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Copies the text between the selection bounds as plain text; a collapsed selection copies an
     * empty string, and any exception is printed rather than thrown.
     */
    private void copySelectedText() {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            String content = getText().toString();
            String selectedStr = content.substring(getSelectionStart(), getSelectionEnd());
            if (null != clipboardManager) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, selectedStr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the selection with the first clipboard item's text. For "12+3" with "+" selected (2
     * to 3) and "×" on the clipboard, the result is "12×3" with the caret at 3.
     */
    private void pasteText(StringBuilder stringBuilder) {
        try {
            ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null && manager.hasPrimaryClip()) {
                stringBuilder.delete(0, stringBuilder.length());
                int start = getSelectionStart();
                int end = getSelectionEnd();
                String oldString = getText().toString();
                String firstString = oldString.substring(0, start);
                String newString = manager.getPrimaryClip().getItemAt(0).getText().toString();
                String lastString = oldString.substring(end, oldString.length());
                stringBuilder.append(firstString);
                stringBuilder.append(newString);
                stringBuilder.append(lastString);
                setText(stringBuilder.toString());
                // setText has just moved the caret to the end through onTextChanged, so it is
                // placed after the pasted text here, clamped to the length of the text actually
                // set.
                int selection = firstString.length() + newString.length() > getText().toString().length() ?
                        getText().toString().length() : firstString.length() + newString.length();
                setSelection(selection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the framework's touch handling are printed and the event reported as
     * unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set whether the editor should show the softkeyboard on focus. When set to false,
     * the editor won't display the softkeyboard.
     *
     * @param show true to display the softkeyboard. If false, will never show
     *             the softkeyboard.
     */
    private void setShowSoftInputOnFocusCompat(boolean show) {
        // Chooses the method name by API level; below API 14 the name stays null, so getMethod
        // throws and the exception is printed. The constructor only calls this below API 21.
        String methodName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }
        try {
            Method method = EditText.class.getMethod(methodName, boolean.class);
            method.setAccessible(true);
            method.invoke(this, show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width limit is the measured size minus horizontal padding, e.g. 1080 minus 24 and 24 gives
     * 1032, and the text is refit against it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        mWidthConstraint = parentWidth - getPaddingLeft() - getPaddingRight();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(getText().toString()));
    }


    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        return null;
    }

    /**
     * Any caret or selection not collapsed at the end is moved there, then the size is refit for
     * the new text.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int textLength = text.length();
        if (!(getSelectionStart() == textLength && getSelectionEnd() == textLength)) {
            setSelection(textLength);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getVariableTextSize(text.toString()));
    }

    /**
     * Size is compared in pixels before and after, so the listener is only called on a real change
     * and gets the old size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        float oldTextSize = getTextSize();
        super.setTextSize(unit, size);
        if (mOnTextSizeChangeListener != null && getTextSize() != oldTextSize) {
            mOnTextSizeChangeListener.onTextSizeChanged(this, oldTextSize);
        }
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        mOnTextSizeChangeListener = listener;
    }

    /**
     * Steps up from the minimum and returns the last size whose text width fits. With minimum 24,
     * step 8 and width 500: 32 measures 400 and fits, 40 measures 520 and stops, so 32 is
     * returned; if even the first step overflows, the minimum is returned.
     */
    public float getVariableTextSize(String text) {
        if (mWidthConstraint < 0 || mMaximumTextSize <= mMinimumTextSize) {
            return getTextSize();
        }
        float lastGoodSize = mMinimumTextSize;
        float textSize = mMinimumTextSize;
        mTempPaint.set(getPaint());
        while (textSize < mMaximumTextSize) {
            // assumes that if the width is satisfied, the height should
            // be too. Not a great assumption, but this isn't critical
            textSize = Math.min(textSize + mStepTextSize, mMaximumTextSize);
            mTempPaint.setTextSize(textSize);
            if (mTempPaint.measureText(text) > mWidthConstraint) {
                break;
            }
            lastGoodSize = textSize;
        }
        return lastGoodSize;
    }

    /**
     * yOffset is the gap between the top of the ascent and the top of a capital H; with ascent -40
     * and H height 30 it is 10, so up to 10px of top padding is removed.
     */
    @Override
    public int getCompoundPaddingTop() {
        Paint drawPaint = getPaint();
        drawPaint.getTextBounds("H", 0, 1, mTempRect);
        Paint.FontMetricsInt fontMetrics = drawPaint.getFontMetricsInt();
        int yOffset = -(fontMetrics.ascent + mTempRect.height());
        return super.getCompoundPaddingTop() - Math.min(getPaddingTop(), yOffset);
    }

    /**
     * Removes up to the font's descent from the bottom padding, never more than the padding
     * itself.
     */
    @Override
    public int getCompoundPaddingBottom() {
        Paint drawPaint = getPaint();
        Paint.FontMetricsInt fontMetrics = drawPaint.getFontMetricsInt();
        int capPadHeight = fontMetrics.descent;
        return super.getCompoundPaddingBottom() - Math.min(getPaddingBottom(), capPadHeight);
    }

    /**
     * Always reports selectable so selection and the custom action mode stay available.
     */
    @Override
    public boolean isTextSelectable() {
        return true;
    }

    /**
     * Gets the view and its previous pixel size; the new size can be read from the view.
     */
    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(TextView textView, float oldSize);
    }
}

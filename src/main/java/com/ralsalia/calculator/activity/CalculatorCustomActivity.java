/*
 * Shows a calculator keyboard for entering one value and sends the final result to the caller
 * through NotificationCenter rather than as an activity result. initView links the keyboard to the
 * formula field and routes its result, error and clear callbacks to the three onCalculator
 * methods. loadData reads the decimal-point style and the unit name passed in the intent. When the
 * keyboard reaches the RESULT state, the value is clamped, converted to the point style, published
 * on topic "receiveValue_" plus the intent's index extra, and the activity finishes.
 */
package com.ralsalia.calculator.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.data.ConvertData;
import com.ralsalia.calculator.listener.CalculatorCallBacks;
import com.ralsalia.calculator.utils.AnimationUtils;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.DeviceManager;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.view.CalculatorEditCursorText;
import com.ralsalia.calculator.view.CalculatorKeyBoard;
import com.ralsalia.calculator.view.CalculatorTextView;

import java.math.BigDecimal;

public class CalculatorCustomActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "CalculatorCustomActivity";

    private FrameLayout displayView;
    private CalculatorKeyBoard calculatorKeyBoard;
    private CalculatorTextView mResultEditText;
    private CalculatorTextView txtUnitName;
    private CalculatorEditCursorText mFormulaEditText;

    /**
     * Read from StringUtils in loadData and used only to convert the final result back to display
     * form; it stays true until loadData runs.
     */
    private boolean isStandPoint = true;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        initView();
        loadData();
    }

    private void loadData() {
        isStandPoint = StringUtils.isStandPoint();
        mFormulaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the formula brings the cursor back, since the clear animation hides it.
                mFormulaEditText.requestFocus();
                mFormulaEditText.setCursorVisible(true);
            }
        });
        // Caption from the "unitName" intent extra; a missing extra gives null, which a TextView
        // shows as empty text.
        txtUnitName.setText(getIntent().getStringExtra("unitName"));

    }

    private void initView() {
        LinearLayout layout_close = (LinearLayout) findViewById(R.id.layout_close);
        layout_close.setOnClickListener(this);
        displayView = (FrameLayout) findViewById(R.id.layout_display);
        mFormulaEditText = (CalculatorEditCursorText) findViewById(R.id.formula);
        mResultEditText = (CalculatorTextView) findViewById(R.id.result);
        txtUnitName = (CalculatorTextView) findViewById(R.id.txt_unit_name);
        // The unit label is a plain caption, so selection and select-on-focus are turned off.
        txtUnitName.setTextIsSelectable(false);
        txtUnitName.setSelectAllOnFocus(false);
        calculatorKeyBoard = (CalculatorKeyBoard) findViewById(R.id.calculator_keyboard);
        calculatorKeyBoard.setFormulaEditText(mFormulaEditText);
        calculatorKeyBoard.setEqualOk(true);
        calculatorKeyBoard.setIsMath(false, false);
        calculatorKeyBoard.setCalculatorCallBacks(new CalculatorCallBacks() {
            @Override
            public void onResult(Constant.CalculatorState state, String formula, String result) {
                onCalculatorResult(state, formula, result);
            }

            @Override
            public void onError(int errorResourceId) {
                onCalculatorError(errorResourceId);
            }

            @Override
            public void onClear() {
                onCalculatorClear();
            }
        });
        int keyboardHeight = DeviceManager.getKeyboardHeight(this, false);
        calculatorKeyBoard.setKeyBoardHeight(keyboardHeight);
    }

    private void onCalculatorClear() {
        // Clearing an already empty formula returns at once, so no reveal animation plays.
        if (TextUtils.isEmpty(mFormulaEditText.getText())) {
            return;
        }
        // On Lollipop and later the text is wiped only in the reveal's end callback, so the old
        // formula stays visible under the animation; older devices clear it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AnimationUtils.reveal(this, displayView, R.color.green_00b46c, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (mFormulaEditText != null) {
                        mFormulaEditText.setCursorVisible(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormulaEditText.getEditableText().clear();
                    mResultEditText.setText("");
                    if (mFormulaEditText != null) {
                        mFormulaEditText.setCursorVisible(true);
                    }
                }
            });
        } else {
            mFormulaEditText.getEditableText().clear();
            mResultEditText.setText("");
        }
    }

    private void switchTextColor() {
        // Colours follow the keyboard's current state: ERROR makes both lines pink red, and any
        // other state uses black for the formula and a lighter black for the result.
        if (calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.ERROR) {
            int color = getResources().getColor(R.color.pink_red);
            mFormulaEditText.setTextColor(color);
            mResultEditText.setTextColor(color);
        } else {
            mFormulaEditText.setTextColor(getResources().getColor(R.color.black_txt));
            mResultEditText.setTextColor(getResources().getColor(R.color.black_txt_light));
        }
    }

    private void onCalculatorError(final int errorResourceId) {
        // While the keyboard is still in INPUT state, an error only blanks the result line, with
        // no colour change or animation.
        if (calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.INPUT) {
            mResultEditText.setText("");
            return;
        }

        // The text turns red before the reveal starts. Once the message is shown, switchTextColor
        // recomputes the colour from the keyboard state, so it stays red only while the state is
        // still ERROR.
        int color = getResources().getColor(R.color.pink_red);
        mFormulaEditText.setTextColor(color);
        mResultEditText.setTextColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AnimationUtils.reveal(this, displayView, R.color.pink_red, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // setText with an int loads the string resource rather than showing the
                    // number.
                    mResultEditText.setText(errorResourceId);
                    switchTextColor();
                }
            });
        } else {
            mResultEditText.setText(errorResourceId);
            switchTextColor();
        }
    }

    private void onCalculatorResult(final Constant.CalculatorState state, String formula, String result) {
        switchTextColor();
        // Any state other than RESULT just shows the intermediate text and keeps the activity
        // open.
        if (state != Constant.CalculatorState.RESULT) {
            mResultEditText.setText(result);
            return;
        }
        // Converted with flag true before parsing, because BigDecimal's string constructor only
        // accepts '.' as the decimal separator; after clamping, the value is converted again using
        // the user's isStandPoint setting.
        result = StringUtils.convertPoint(result, true);
        // Both limits equal twelve nines, the minimum written in exponent form. For example,
        // 1234567890123 compares above the maximum and becomes "999999999999". compareTo ignores
        // scale, so 999999999999.00 is left unchanged.
        String MaxValue = "999999999999";
        String MinValue = "-9.99999999999E11";
        try {
            BigDecimal bd = new BigDecimal(result.trim());

            if (bd.compareTo(
                    new BigDecimal(MaxValue)) > 0) {
                result = MaxValue;
            } else if (bd.compareTo(new BigDecimal(MinValue)) < 0) {
                result = MinValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        result = ConvertData.checkValue(result);
        result = StringUtils.convertPoint(result, isStandPoint);
        // Without an index extra the topic is "receiveValue_-1". The published text is the
        // comma-formatted form of the converted value.
        NotificationCenter.defaultCenter().publish("receiveValue_" + getIntent().getIntExtra("index", -1), StringUtils.getCommaString(result));
        // Finishes only after publishing, so the subscriber gets the value before this screen
        // closes.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculator_custom;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close area finishes without publishing, so the caller gets no value.
        if (id == R.id.layout_close) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

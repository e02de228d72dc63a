/*
 * Implements a compact add/subtract keypad that holds the typed expression in a StringBuilder and
 * re-evaluates it after nearly every key press. onClick edits mOriginalBuilder and
 * currentInputString (the number being typed), then hands the expression to
 * CalculatorExpressionEvaluator. Its onEvaluate callback routes the outcome to onResult or
 * onError, which report to the CalculatorLiteCallBacks listener. mCurrentState drives the flow:
 * INPUT while typing, EVALUATE after equals, RESULT once a result or preset number is shown, and
 * ERROR after a failed evaluation. The equals key doubles as a confirm key, and its label depends
 * on whether the expression holds an operator.
 */
package com.ralsalia.calculator.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.core.CalculatorExpressionEvaluator;
import com.ralsalia.calculator.core.CalculatorExpressionTokenizer;
import com.ralsalia.calculator.listener.CalculatorLiteCallBacks;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.Constant.CalculatorState;
import com.ralsalia.calculator.utils.NumberUtils;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.utils.ToastUtils;

import org.javia.arity.SyntaxException;

/**
 * 简易计算器
 */
public class CalculatorLiteKeyBoard extends LinearLayout implements View.OnClickListener, CalculatorExpressionEvaluator.EvaluateCallback {

    /**
     * Caps the length of the number being typed (checkNumber) and the length of a formatted result
     * (onEvaluate's precision loop).
     */
    private static final int MAX_INPUT_LENGTH = 12;

    /**
     * 是否使用"."作为小数点
     */
    private boolean mIsStanderPoint = true;
    /**
     * 当前需要输入的state 默认输入
     */
    public CalculatorState mCurrentState = CalculatorState.INPUT;
    /**
     * 动态结果解析
     */
    private CalculatorExpressionEvaluator mEvaluator;
    /**
     * 符号解析器
     */
    private CalculatorExpressionTokenizer mTokenizer;
    /**
     * 监听结果
     */
    private CalculatorLiteCallBacks calculatorCallBacks;
    /**
     * 当前的按钮是结果还是等于
     */
    private boolean isEqualOk = false;
    /**
     * 原始输入表达式
     */
    private StringBuilder mOriginalBuilder = new StringBuilder();
    /**
     * 当前输入的整数或小数
     */
    private String currentInputString = "";
    /**
     * The equals key; onEvaluate relabels it on every evaluation, so a label set by setEqualOk
     * lasts only until the next key press.
     */
    private Button btnEqual;

    /**
     * For a keyboard made in code: goes through the AttributeSet constructor, which inflates the
     * keys and creates the evaluator.
     */
    public CalculatorLiteKeyBoard(Context context) {
        this(context, null);
    }

    /**
     * initCalculator must run before initView, because initView labels the decimal key from
     * mIsStanderPoint. The expression starts as "0" so that the first digit replaces it rather
     * than giving "05".
     */
    public CalculatorLiteKeyBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCalculator();
        initView();
        mOriginalBuilder.append(0);
    }

    /**
     * Only true changes the label; false leaves the current text as it is.
     */
    public void setEqualOk(boolean isEqualOk) {
        this.isEqualOk = isEqualOk;
        if (this.isEqualOk) {
            btnEqual.setText(getContext().getString(R.string.ok));
        }
    }

    /**
     * 设置数字，并将其作为结果状态
     *
     * @param formatString
     */
    public void setNumber(String formatString) {
        // The previous expression is discarded entirely; an empty argument starts the expression
        // at "0" before the converted text is appended.
        mOriginalBuilder.delete(0, mOriginalBuilder.length());
        if (TextUtils.isEmpty(formatString)) {
            mOriginalBuilder.append("0");
        }
        String number = StringUtils.replaceSpace(StringUtils.convertPoint(formatString, true));
        currentInputString = number;
        // Evaluation is requested in INPUT state so that onEvaluate passes the value straight to
        // onResult. Switching to RESULT afterwards makes the next digit replace the number, while
        // the next operator extends it.
        setState(CalculatorState.INPUT);
        mOriginalBuilder.append(number);
        calculateNumber();
        setState(CalculatorState.RESULT);
        currentInputString = "";
    }

    public void setCalculatorCallBacks(CalculatorLiteCallBacks calculatorCallBacks) {
        this.calculatorCallBacks = calculatorCallBacks;
    }

    private void initView() {
        // Inflating with attachToRoot true makes the keys children of this layout, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_calculator_lite, this, true);
        LinearLayout mLayoutDel = (LinearLayout) findViewById(R.id.layout_del);
        Button digit_0 = (Button) findViewById(R.id.digit_0);
        Button digit_1 = (Button) findViewById(R.id.digit_1);
        Button digit_2 = (Button) findViewById(R.id.digit_2);
        Button digit_3 = (Button) findViewById(R.id.digit_3);
        Button digit_4 = (Button) findViewById(R.id.digit_4);
        Button digit_5 = (Button) findViewById(R.id.digit_5);
        Button digit_6 = (Button) findViewById(R.id.digit_6);
        Button digit_7 = (Button) findViewById(R.id.digit_7);
        Button digit_8 = (Button) findViewById(R.id.digit_8);
        Button digit_9 = (Button) findViewById(R.id.digit_9);
        Button op_add = (Button) findViewById(R.id.op_add);
        Button op_sub = (Button) findViewById(R.id.op_sub);
        Button dec_point = (Button) findViewById(R.id.dec_point);
        btnEqual = (Button) findViewById(R.id.eq);
        // The key starts in confirm mode; onEvaluate switches it to "=" once an operator is typed.
        btnEqual.setText(R.string.ok);

        mLayoutDel.setOnClickListener(this);
        digit_0.setOnClickListener(this);
        digit_1.setOnClickListener(this);
        digit_2.setOnClickListener(this);
        digit_3.setOnClickListener(this);

        digit_4.setOnClickListener(this);
        digit_5.setOnClickListener(this);
        digit_6.setOnClickListener(this);

        digit_7.setOnClickListener(this);
        digit_8.setOnClickListener(this);
        digit_9.setOnClickListener(this);
        op_add.setOnClickListener(this);
        op_sub.setOnClickListener(this);

        dec_point.setOnClickListener(this);
        btnEqual.setOnClickListener(this);
        dec_point.setText(mIsStanderPoint ? "." : ",");

    }

    private void initCalculator() {
        // The tokenizer is shared with the evaluator and reused in onEvaluate for evaluate2Local.
        mIsStanderPoint = StringUtils.isStandPoint();
        mTokenizer = new CalculatorExpressionTokenizer(getContext());
        mEvaluator = new CalculatorExpressionEvaluator(mTokenizer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.digit_0:
            case R.id.digit_1:
            case R.id.digit_2:
            case R.id.digit_3:
            case R.id.digit_4:
            case R.id.digit_5:
            case R.id.digit_6:
            case R.id.digit_7:
            case R.id.digit_8:
            case R.id.digit_9:
                //如果长度达到12位,直接返回
                if (checkNumber())
                    return;
                //当前输入整数或小数的长度已达到了最大值，不继续往后面增加
                if (NumberUtils.isNumberTwoDot(currentInputString, 1)) {
                    return;
                }
                //如果当前计算器的状态是结果或者当前原数据中为0
                if (mCurrentState == CalculatorState.RESULT || "0".equals(mOriginalBuilder.toString())) {
                    //则删除原有数据
                    mOriginalBuilder.delete(0, mOriginalBuilder.length());
                    // Replace instead of append. Example: after the result "15", pressing 7 gives
                    // "7", not "157"; with the initial "0", pressing 5 gives "5". The return skips
                    // the calculateNumber at the end of onClick, which was already called here.
                    setState(CalculatorState.INPUT);
                    appString(((Button) v).getText().toString());
                    currentInputString = ((Button) v).getText().toString();
                    calculateNumber();
                    return;
                }

                // Normal append. Example: "12+3" plus 4 gives "12+34", and currentInputString goes
                // from "3" to "34".
                setState(CalculatorState.INPUT);
                appString(((Button) v).getText().toString());
                currentInputString += ((Button) v).getText().toString();
                calculateNumber();
                return;
            case R.id.op_add:
            case R.id.op_sub:
                String trimmedExpr = mOriginalBuilder.toString().trim();
                String op_sub_string = getResources().getString(R.string.op_sub);
                // When the whole expression is a lone minus sign, further operators are ignored.
                if (trimmedExpr.length() == 1 && op_sub_string.equals(trimmedExpr)) {
                    break;
                }
                // An operator is appended even in RESULT state, so a shown result becomes the left
                // operand: "15" becomes "15+". Clearing currentInputString makes the length and
                // decimal checks start fresh for the next number.
                setState(CalculatorState.INPUT);
                appString(((Button) v).getText().toString());
                currentInputString = "";
                break;
            case R.id.dec_point:
                //如果长度达到12位,直接返回
                if (checkNumber())
                    return;
                // After a result, typing the point starts a new number "0." (or "0," in comma
                // mode).
                if (mCurrentState == CalculatorState.RESULT) {//如果是结果，则从0开始输入，输入小数点
                    mOriginalBuilder.delete(0, mOriginalBuilder.length());
                    setState(CalculatorState.INPUT);
                    mOriginalBuilder.append(String.format("0%s", StringUtils.getCurrentPoint()));
                    currentInputString = String.format("0%s", StringUtils.getCurrentPoint());
                    break;
                }
                if (currentInputString.contains(StringUtils.getCurrentPoint())) {//如果输入的数字已经包含了小数点，不再添加
                    break;
                }
                String originalStr = mOriginalBuilder.toString();
                // 'a' marks an empty expression; it is neither a separator nor a digit, so only
                // the empty-string branch below handles it.
                char originalChar = 'a';
                if (originalStr.length() >= 1) {
                    originalChar = originalStr.charAt(originalStr.length() - 1);
                }
                // Both separators are checked whatever the locale mode is.
                if (originalChar == '.' || originalChar == ',') {//末尾是小数点时，不再添加
                    break;
                }

                // Reached when delete has emptied the expression.
                if (originalStr.equals("")) {//如果设置初始化为空，直接加0,和小数点
                    appString("0" + StringUtils.getCurrentPoint());
                    currentInputString = "0" + StringUtils.getCurrentPoint();
                    break;
                }
                // After a digit the key's own text is appended ("." or ", ", as labelled in
                // initView). Example: "12" becomes "12.".
                if (originalChar >= '0' && originalChar <= '9') {//前一个字符是数字，直接加小数点
                    appString(((Button) v).getText().toString());
                    currentInputString += ((Button) v).getText().toString();
                    break;
                }
                // After an operator, a leading zero is added: "12+" becomes "12+0.".
                appString("0" + StringUtils.getCurrentPoint());//前一个字符是计算符号，加0和小数点
                currentInputString = "0" + StringUtils.getCurrentPoint();
                break;
            case R.id.eq:
                onEquals();
                break;
            case R.id.layout_del:
                onDelete();
                break;
            default:
                break;
        }
        // 重新计算当前表达式
        calculateNumber();
    }

    private void calculateNumber() {
        // The whole expression is re-evaluated each time; the outcome arrives through onEvaluate
        // with this object as the callback.
        mEvaluator.evaluate(mOriginalBuilder.toString(), this);
    }

    private void appString(String str) {
        mOriginalBuilder.append(str);
    }

    @Override
    public void onEvaluate(String expr, String result, int errorResourceId) {
        NLog.e("----onEvaluate---", "expr:" + expr);
        NLog.e("----onEvaluate---", "result:" + result);
        // Label rule: "=" while the expression holds + or -, otherwise the confirm text.
        if (isContainsMathSymbol()) {
            btnEqual.setText(getResources().getString(R.string.eq));
        } else {
            btnEqual.setText(getResources().getString(R.string.ok));
        }
        String localResult;
        // In point mode commas in the result become dots, otherwise dots become commas, before
        // getCommaString is applied; an empty result is passed to it as is.
        if (mIsStanderPoint) {
            localResult = TextUtils.isEmpty(result) ? StringUtils.getCommaString(result) : StringUtils.getCommaString(result.replaceAll(",", "."));
        } else {
            localResult = TextUtils.isEmpty(result) ? StringUtils.getCommaString(result) : StringUtils.getCommaString(result.replace(".", ","));
        }

        //直接输入，无需动态计算结果
        if (mCurrentState == CalculatorState.INPUT) {
            // The INPUT check runs before the error check, so errors while typing are never
            // reported; the listener just receives localResult, which may be empty.
            onResult(localResult);
            return;
        }
        // 解析错误,直接返回错误
        if (errorResourceId != -1) {
            // Outside INPUT, an error goes to onError, which moves EVALUATE to ERROR.
            onError(errorResourceId);
            return;
        }
        // 动态显示结果
        if (!TextUtils.isEmpty(result)) {
            // Here the raw result is reported, not the separator-converted localResult.
            onResult(result);
            return;
        }

        // Reached only when the evaluator gave neither a result nor an error; the expression is
        // then evaluated directly.
        if (mCurrentState == CalculatorState.EVALUATE) {
            // Doing the formatting can be dependent on the mEvaluator for scientific
            // notation cut-over.
            try {
                double value = mEvaluator.getSymbols().eval(expr);
                String resultString = "";
                int precision = MAX_INPUT_LENGTH;
                // Tries precisions 12 down to 7 and keeps the first string of at most 12
                // characters. If none fits, the precision-7 string is used even though it is
                // longer.
                while (precision > 6) {
                    resultString = mEvaluator.tryFormattingWithPrecision(value, precision);
                    if (resultString.length() > MAX_INPUT_LENGTH)
                        precision--;
                    else
                        break;
                }
                if (resultString.equals("-0")) {
                    resultString = "0";
                }
                // 转换成本地数字格式
                resultString = mTokenizer.evaluate2Local(resultString);
                onResult(resultString);
            } catch (SyntaxException error) {
                // Failures here are only printed; the listener hears nothing and the state stays
                // EVALUATE.
                error.printStackTrace();
            } catch (NullPointerException error) {
                error.printStackTrace();
            }
        }
    }

    public CalculatorState getCurrentState() {
        return this.mCurrentState;
    }

    /**
     * All of this, including the EVALUATE-to-RESULT change, runs only when a listener is set.
     */
    private void onResult(String result) {
        if (calculatorCallBacks != null) {
            // Leaving ERROR here means the listener sees INPUT, and the next equals press can
            // evaluate again.
            if (mCurrentState == CalculatorState.ERROR) {
                //状态如果为错误，则改为输入状态
                setState(CalculatorState.INPUT);
            }

            // The listener receives the expression before it is replaced below.
            calculatorCallBacks.onResult(mCurrentState, mOriginalBuilder.toString(), result);

            //如果为动态显示结果，则结果显示后改为结果状态
            if (mCurrentState == CalculatorState.EVALUATE) {
                // The result becomes the new expression. Example: "12+3" becomes "15" in RESULT
                // state, so a digit starts over and an operator continues from 15.
                mOriginalBuilder.delete(0, mOriginalBuilder.length());
                mOriginalBuilder.append(result);
                setState(CalculatorState.RESULT);
            }
        }
    }

    private void onError(int error) {
        if (calculatorCallBacks != null) {
            //动态解析错误，更改为错误状态
            if (mCurrentState == CalculatorState.EVALUATE) {
                // ERROR blocks onEquals from evaluating until a key press or onResult moves the
                // state on.
                setState(CalculatorState.ERROR);
            }

            calculatorCallBacks.onError(error);
        }
    }

    private void onEquals() {
        // With no operator, or once a result is shown, equals confirms the expression text as a
        // number, with empty text sent as "0". Example: the first press on "12+3" evaluates to
        // "15", and the second press confirms "15".
        if (!isContainsMathSymbol() || mCurrentState == CalculatorState.RESULT) {//如果不包含计算符号或者是结果状态，直接返回数字
            if (calculatorCallBacks != null) {
                String resultText = mOriginalBuilder.toString();
                resultText = StringUtils.convertPoint(resultText, true);
                if (TextUtils.isEmpty(resultText)) resultText = "0";
                calculatorCallBacks.onConfirm(resultText);
            }
            setState(CalculatorState.RESULT);
            currentInputString = "";
        } else {
            if (TextUtils.isEmpty(mOriginalBuilder)) return;
            // Only INPUT starts an evaluation; pressing equals in EVALUATE or ERROR state does
            // nothing here.
            if (mCurrentState == CalculatorState.INPUT) {
                setState(CalculatorState.EVALUATE);//evaluate
                currentInputString = "";
                calculateNumber();
            }
        }
    }

    private void onDelete() {
        // Delete works like backspace; remove the last character from the expression.
        int formulaLength = mOriginalBuilder.length();
        if (formulaLength == 0) {
            return;
        }
        // Keeps currentInputString in step with the expression: "12+34" becomes "12+3", and the
        // number goes from "34" to "3". Deleting an operator leaves it empty.
        if (currentInputString.length() != 0) {
            currentInputString = currentInputString.substring(0, currentInputString.length() - 1);
        }
        mOriginalBuilder.deleteCharAt(formulaLength - 1);
        // Any delete ends a RESULT, so digits typed after deleting from "15" append to "1".
        setState(CalculatorState.INPUT);
    }

    public void setState(CalculatorState state) {
        if (mCurrentState != state) {
            mCurrentState = state;
        }
    }

    /**
     * 是否包含加、减
     *
     * @return
     */
    private boolean isContainsMathSymbol() {
        // The operator symbols come from string resources, so a leading minus sign also counts as
        // an operator.
        return mOriginalBuilder.toString().contains(getResources().getString(R.string.op_add))
                || mOriginalBuilder.toString().contains(getResources().getString(R.string.op_sub));
    }

    /**
     * 校验数字，如果数据长度达到12，则不让输入
     *
     * @return true 不让继续按
     */
    private boolean checkNumber() {
        // Only the number being typed is limited, not the whole expression, and a decimal
        // separator counts toward the 12. Example: "12345678901" (11 characters) accepts one more
        // digit, after which further digits and the point are refused with a toast.
        if (TextUtils.isEmpty(currentInputString)) return false;
        if (currentInputString.length() >= MAX_INPUT_LENGTH) {
            ToastUtils.makeText(getContext().getString(R.string.enter_max_length));
            return true;
        }
        return false;
    }
}

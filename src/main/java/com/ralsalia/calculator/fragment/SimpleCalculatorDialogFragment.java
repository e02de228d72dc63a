/*
 * Shows a calculator keypad as a dialog pinned to the bottom of the screen and keeps the typed
 * expression in a StringBuilder that the keys edit. onClick routes each key to a handler that
 * checks how the trimmed text ends (digit, operator, point or parenthesis) to decide whether to
 * append, replace or ignore the key. It then hands the text to CalculatorExpressionEvaluator and
 * passes the outcome to the calculate listener as a live result. Closing the dialog, by the
 * OK/equals key or otherwise, evaluates once more and reports to the dismiss listener.
 * onCreateView must run initData, initCalculate and initView before any key is handled, because
 * the handlers use the builder, evaluator and equal button those set up.
 */
package com.ralsalia.calculator.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.core.CalculatorExpressionEvaluator;
import com.ralsalia.calculator.core.CalculatorExpressionTokenizer;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.DeviceManager;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.utils.ToastUtils;

public class SimpleCalculatorDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Receives (text, result) after a key changes the expression; the result falls back to the
     * expression, or both fall back to "0", when evaluation returns an empty result.
     */
    public interface onCalculateResultListener{
        void calculateResult(String expression, String result);
    }

    /**
     * Receives the final expression and result once, when the dialog is dismissed, with the same
     * fallbacks as the calculate listener.
     */
    public interface onDialogDismissListener {
        void onDismiss(String expression, String result);
    }

    /**
     * Argument key for the text to preload; initData reads it so the keypad can continue from an
     * earlier expression.
     */
    public static final String CALCULATOR_RESULT="calculator_result";

    private LinearLayout mLayoutKeyboard;
    private Button mBtEqual;
    private onCalculateResultListener mOnCalculateResultListener;
    private onDialogDismissListener mOnDialogDismissListener;

    /**
     * The single copy of the expression; handlers read it through getCalcText(), which trims it,
     * and edit it in place.
     */
    private StringBuilder mFormulaBuilder = new StringBuilder();

    private CalculatorExpressionTokenizer mTokenizer;
    private CalculatorExpressionEvaluator mEvaluator;

    public void setOnCalculateResultListener(
            onCalculateResultListener listener) {
        mOnCalculateResultListener = listener;
    }

    public void setOnDialogDismissListener(
            onDialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }

    /**
     * Holds both the display symbols (plus, U+2212 minus, multiplication and division signs) and
     * their ASCII forms, so text ending in either form counts as ending with an operator in
     * endsWithCheck.
     */
    private String[] operatorSuffixs = new String[] {
            "+", "\u2212", "\u00d7", "\u00f7",
            "+", "-", "*", "/"
    };
    /**
     * Single digits used to test whether text ends with a digit; initView gives the digit buttons
     * exactly these texts.
     */
    private String[] numberSuffixs = new String[] {
            "0", "1", "2","3", "4",
            "5", "6", "7", "8", "9"
    };

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by onStart, so the window is set here to bottom gravity,
        // full width, no dimming and a transparent background, leaving only the keypad layout
        // visible. Any exception is swallowed, and the dialog keeps its default look.
        try {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.dimAmount = 0.0f;//设置背景阴影透明度
            attributes.windowAnimations = R.style.dialogAnim;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Throwable e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns; touching outside dismisses the dialog and so also triggers
        // onDismiss.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_simple_calculator, container);
        // The builder and evaluator must exist before initView wires up the keys that use them.
        initData();
        initCalculate();
        initView(view);
        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData(){
       // getArguments() is null unless arguments were set, so the fragment needs a Bundle before
       // it is shown; a null or empty value leaves the builder empty.
       String result = getArguments().getString(CALCULATOR_RESULT);
        if (!TextUtils.isEmpty(result)) {
            mFormulaBuilder.append(result);
        }
    }

    private void initCalculate() {
        // The tokenizer is built from the host activity, so this can only run once the fragment is
        // attached.
        mTokenizer = new CalculatorExpressionTokenizer(getActivity());
        mEvaluator = new CalculatorExpressionEvaluator(mTokenizer);
    }

    private void initView(View view) {
        mLayoutKeyboard = (LinearLayout) view.findViewById(R.id.layout_keyboard);
        //清空
        Button btDel = (Button) view.findViewById(R.id.del2);
        LinearLayout layoutDel = (LinearLayout) view.findViewById(R.id.layout_del);
        //左括号
        Button btnLeftPan = (Button) view.findViewById(R.id.btn_left_pan);
        //右括号
        Button btnRightPan = (Button) view.findViewById(R.id.btn_right_pan);
        //括号（随布局方向）
        Button opPer = (Button) view.findViewById(R.id.op_per);
        //数字0到9
        Button digit0 = (Button) view.findViewById(R.id.digit_0);
        Button digit1 = (Button) view.findViewById(R.id.digit_1);
        Button digit2 = (Button) view.findViewById(R.id.digit_2);
        Button digit3 = (Button) view.findViewById(R.id.digit_3);
        Button digit4 = (Button) view.findViewById(R.id.digit_4);
        Button digit5 = (Button) view.findViewById(R.id.digit_5);
        Button digit6 = (Button) view.findViewById(R.id.digit_6);
        Button digit7 = (Button) view.findViewById(R.id.digit_7);
        Button digit8 = (Button) view.findViewById(R.id.digit_8);
        Button digit9 = (Button) view.findViewById(R.id.digit_9);
        // The texts are set in code so that digitClick appends exactly the ASCII digits that
        // numberSuffixs matches.
        digit0.setText("0");
        digit1.setText("1");
        digit2.setText("2");
        digit3.setText("3");
        digit4.setText("4");
        digit5.setText("5");
        digit6.setText("6");
        digit7.setText("7");
        digit8.setText("8");
        digit9.setText("9");
        //运算符
        Button opAdd = (Button) view.findViewById(R.id.op_add);
        Button opSub = (Button) view.findViewById(R.id.op_sub);
        Button opMul = (Button) view.findViewById(R.id.op_mul);
        Button opDiv = (Button) view.findViewById(R.id.op_div);
        //小数点
        Button decPoint = (Button) view.findViewById(R.id.dec_point);
        // Uses the same point string that every point check compares against, so the appended
        // character is recognized later.
        decPoint.setText(StringUtils.getCurrentPoint());
        //等号
        mBtEqual = (Button) view.findViewById(R.id.eq);
        // Starts as OK; switchEqualText switches it to the equals label whenever the text is not a
        // plain number.
        mBtEqual.setText("OK");

        // This key always acts as a closing parenthesis, since onClick sends it to rightPan; only
        // its label depends on layout direction, because parenthesis glyphs are drawn mirrored in
        // right-to-left text.
        if (DeviceUtil.isRtl(mActivity)){
            opPer.setText(R.string.lparen);
        }else {
            opPer.setText(R.string.rparen);
        }

        //隐藏右括号
        btnRightPan.setVisibility(View.GONE);

        //设置监听
        //清空
        btDel.setOnClickListener(this);
        //左括号
        btnLeftPan.setOnClickListener(this);
        //右括号
        btnRightPan.setOnClickListener(this);
        //括号
        opPer.setOnClickListener(this);
        layoutDel.setOnClickListener(this);
        //清空
        btDel.setOnClickListener(this);
        //数字0到9
        digit0.setOnClickListener(this);
        digit1.setOnClickListener(this);
        digit2.setOnClickListener(this);
        digit3.setOnClickListener(this);
        digit4.setOnClickListener(this);
        digit5.setOnClickListener(this);
        digit6.setOnClickListener(this);
        digit7.setOnClickListener(this);
        digit8.setOnClickListener(this);
        digit9.setOnClickListener(this);
        //运算符
        opAdd.setOnClickListener(this);
        opSub.setOnClickListener(this);
        opMul.setOnClickListener(this);
        opDiv.setOnClickListener(this);
        //小数点
        decPoint.setOnClickListener(this);
        //等于
        mBtEqual.setOnClickListener(this);

        //设置键盘高度
        LinearLayout.LayoutParams keyboardparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceManager.getKeyboardHeight(getActivity(),false));
        // The keyboard height comes from DeviceManager and replaces whatever layout params the XML
        // gave the keyboard.
        mLayoutKeyboard.setLayoutParams(keyboardparams);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The hidden right-parenthesis button and op_per both go to rightPan; layout_del removes
        // the last character, while del2 clears everything.
        switch (id){
            case R.id.del2:
                del();
                break;
            case R.id.btn_left_pan:
                leftPan(view);
                break;
            case R.id.btn_right_pan:
            case R.id.op_per:
                rightPan();
                break;
            case R.id.layout_del:
                delete();
                break;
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
                digitClick(view);
                break;
            case R.id.op_add:
            case R.id.op_sub:
            case R.id.op_mul:
            case R.id.op_div:
                operateClick(view);
                break;
            case R.id.dec_point:
                decPointClick(view);
                break;
            case R.id.eq:
                eqClick();
                break;
            default:
                break;
        }
    }

    private void del(){
        // Clears the whole text, then doCalculateGetResult evaluates the empty text. If the
        // evaluator returns an empty expression and result, both become "0", and with a listener
        // set the builder is reset to "0".
        mFormulaBuilder.delete(0,getCalcText().length());
        doCalculateGetResult();
        switchEqualText();
    }

    private void leftPan(View view){
        String text = ((Button)view).getText().toString();
        // A digit before "(" gets an explicit multiplication sign, so "12" becomes "12×(". After
        // an operator the text is appended as is, and a trailing point is replaced, so "3."
        // becomes "3(". Empty text, or text ending in a parenthesis, takes nothing.
        if (endsWithCheck(numberSuffixs, getCalcText())){
            mFormulaBuilder.append("\u00d7");
            mFormulaBuilder.append(text);
        }else if( endsWithCheck(operatorSuffixs, getCalcText())){
            mFormulaBuilder.append(text);
        }else if(getCalcText().endsWith(StringUtils.getCurrentPoint())){
            mFormulaBuilder.deleteCharAt(getCalcText().length()-1);
            mFormulaBuilder.append(text);
        }
        doCalculateGetProcess();
        switchEqualText();
    }

    private void rightPan(){
        final String text = getResources().getString(R.string.rparen);
        // After a digit ")" is appended; a trailing operator is replaced, so "5+" becomes "5)".
        // Empty text, or text ending in a point or a parenthesis, is left unchanged.
        if (endsWithCheck(numberSuffixs, getCalcText())) {
            mFormulaBuilder.append(text);
        }else if( endsWithCheck(operatorSuffixs, getCalcText())){
            //如果是操作符替换
            mFormulaBuilder.deleteCharAt(getCalcText().length()-1);
            mFormulaBuilder.append(text);
        }
        doCalculateGetProcess();
        switchEqualText();
    }

    private void delete(){
        try {
                // Removes the last character. On empty text the start index is -1, which throws,
                // and the catch leaves both the text and the equal button untouched.
                mFormulaBuilder.delete(getCalcText().length() - 1,getCalcText().length());
            mEvaluator.evaluate(getCalcText(), new CalculatorExpressionEvaluator.EvaluateCallback() {
                @Override
                public void onEvaluate(String expr, String result, int errorResourceId) {
                    NLog.e("calExpr", "calExpr:" + expr);
                    NLog.e("calResult", "calResult:" + result);
                    if (TextUtils.isEmpty(result)){
                        if (TextUtils.isEmpty(expr)){
                            expr = "0";
                            result = expr;
                        }else {
                            result = expr;
                        }
                    }
                    // Unlike doCalculateGetResult, this rewrites the builder with the evaluator's
                    // expression rather than its result, so after a deletion the expression stays
                    // editable; the rewrite happens only when a listener is set.
                    if (mOnCalculateResultListener != null) {
                        mOnCalculateResultListener.calculateResult(expr,result);
                        mFormulaBuilder.delete(0,getCalcText().length());
                        mFormulaBuilder.append(expr);
                    }
                }
            });
            // Reads the builder after evaluate returns, so it sees the rewritten text only if the
            // callback has already run.
            switchEqualText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void digitClick(View view){
        String text = ((Button)view).getText().toString();
        try {
            // Parsing the whole text picks the branch: a plain number such as "0" or "25" stays
            // here, while empty text or text with operators or parentheses throws and goes to the
            // expression branch.
            double calcValue = Double.parseDouble(getCalcText());
            NLog.e("calc", "判断是数字");
            // A plain number is capped at 12 characters, so "123456789012" takes no further digit.
            if (getCalcText().length()>= 12) {
                ToastUtils.makeText(getString(R.string.enter_max_length));
                return;
            }
            // A zero value is replaced by the digit, so "0" then 7 gives "7". If it already
            // contains a point, the digit is appended instead, so "0." then 5 gives "0.5".
            if (0d == calcValue){
                //为0
                if(getCalcText().endsWith(StringUtils.getCurrentPoint())){
                    mFormulaBuilder.append(text);
                    doCalculateGetProcess();
                }else if (getCalcText().contains(StringUtils.getCurrentPoint())){
                    mFormulaBuilder.append(text);
                    doCalculateGetProcess();
                }else {
                    mFormulaBuilder.delete(0,getCalcText().length());
                    mFormulaBuilder.append(text);
                    doCalculateGetProcess();
                }
            }else {
                //不为0
                if (getCalcText().endsWith("(")){
                    mFormulaBuilder.append(text);
                    String formula = mFormulaBuilder.toString();
                    if (mOnCalculateResultListener != null) {
                        mOnCalculateResultListener.calculateResult(formula,formula.substring(0,formula.length()-1));
                    }
                }else if(endsWithCheck(operatorSuffixs, getCalcText())){
                    //末尾是操作符
                    mFormulaBuilder.append(text);
                    doCalculateGetProcess();
                }else {
                    mFormulaBuilder.append(text);
                    doCalculateGetProcess();
                }
            }
        }catch (Exception e){
            NLog.e("calc", "判断是表达式");
            // A text ending in ')' matches none of these branches, so the digit is dropped; an empty
            // text takes it like one ending in '('. After a digit or point the operand length
            // limit applies.
            if (endsWithCheck(numberSuffixs, getCalcText())|| getCalcText().endsWith(StringUtils.getCurrentPoint())) {
                //末尾是数字或小数点
                if (isAllowInputNumber()) {
                    //允许输入
                    mFormulaBuilder.append(text);
                    doCalculateGetProcess();
                } else {
                    //不允许输入
                    ToastUtils.makeText(getString(R.string.enter_max_length));
                    return;
                }
            } else if (endsWithCheck(operatorSuffixs, getCalcText())) {
                //末尾是操作符
                mFormulaBuilder.append(text);
                doCalculateGetProcess();
            }else if (getCalcText().endsWith("(") || getCalcText().isEmpty()){
                mFormulaBuilder.append(text);
                doCalculateGetProcess();
            }
        }
        switchEqualText();
    }

    private void operateClick(View view){
        String text = ((Button)view).getText().toString();
        // After a digit or a parenthesis the operator is appended. A trailing operator or point is
        // replaced, so "5+" then × gives "5×", and "3." then + gives "3+". Empty text matches no
        // branch, so an expression cannot start with an operator.
        if (endsWithCheck(numberSuffixs, getCalcText())) {
            mFormulaBuilder.append(text);
        }else  if( endsWithCheck(operatorSuffixs, getCalcText())){
            mFormulaBuilder.deleteCharAt(getCalcText().length()-1);
            mFormulaBuilder.append(text);
        }else  if(getCalcText().endsWith("(") || getCalcText().endsWith(")") ){
            mFormulaBuilder.append(text);
        }else  if( getCalcText().endsWith(StringUtils.getCurrentPoint())){
            mFormulaBuilder.deleteCharAt(getCalcText().length()-1);
            mFormulaBuilder.append(text);
        }
        doCalculateGetProcess();
        switchEqualText();
    }

    private void decPointClick(View view){
        String text = ((Button)view).getText().toString();
        // isAllowInputPoint refuses a second point in the current number, and also a point
        // straight after an operator or parenthesis.
        if (isAllowInputPoint()) {
            mFormulaBuilder.append(text);
            doCalculateGetProcess();
        }
        switchEqualText();
    }

    private void eqClick(){
        // Dismissing triggers onDismiss, which does the final evaluation and notifies the dismiss
        // listener.
        dismiss();
    }

    private void switchEqualText(){
        String exprVal = getCalcText();
        // For example, "42" shows OK, while "4+2" and empty text both fail to parse and show the
        // equals label.
        try{
            Double.parseDouble(exprVal);
            mBtEqual.setText("OK");
        }catch (Exception e){
            mBtEqual.setText(R.string.eq);
        }
    }

    /**
     * 判断是否允许输入数字
     * @return
     */
    private boolean isAllowInputNumber() {
        try {
            String exprVal = getCalcText();
            int strLength = exprVal.length();
            // Walks back over the trailing run of digits and points, counting stripped characters
            // as strLength - i, and returns false on meeting a 12th such character. A trailing
            // operand of 11 characters therefore still takes one more digit: "5+" with 11 digits
            // accepts a 12th, and the next digit is refused. This matches the 12-character cap on
            // plain numbers.
            if (strLength > 0) {
                int i = strLength;
                while (i > 0) {
                    if (endsWithCheck(numberSuffixs, exprVal) || exprVal.endsWith(StringUtils.getCurrentPoint())) {
                        if (strLength - i >= 11) return false;
                        exprVal = exprVal.substring(0, exprVal.length() - 1);
                        i--;
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * 判断是否允许输入小数点
     * @return
     */
    private boolean isAllowInputPoint() {
        try {
            String exprVal = getCalcText();
            int strLength = exprVal.length();
            // Scans character pairs backwards from the end. A last character that is not a digit
            // refuses the point, and a digit preceded by a point refuses it. A digit preceded by
            // anything else, such as an operator, allows it, and all-digit text runs out the loop
            // and allows it. So "12+3" allows a point, "1.25" refuses it at ".2", and "3+" refuses
            // it.
            if (strLength >= 2) {
                for (int i = strLength - 1; i > 0; i--) {
                    String pre = String.valueOf(exprVal.charAt(i - 1));
                    String last = String.valueOf(exprVal.charAt(i));
                    if (endsWithCheck(numberSuffixs, last)) {
                        if (endsWithCheck(numberSuffixs, pre)) {
                                continue;
                        } else {
                            if (pre.equals(StringUtils.getCurrentPoint()))
                                return false;
                            else
                                break;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                // Shorter text allows a point only after a single digit, so empty text takes none.
                if (exprVal.length() == 1 && endsWithCheck(numberSuffixs, exprVal)) return true;
                else
                    return false;
            }
        } catch (Exception e){
            return true;
        }
        return true;
    }

    private String getCalcText(){
        // Every check and evaluation reads this trimmed copy of the builder.
        return mFormulaBuilder.toString().trim();
    }

    /**
     * Returns true as soon as str ends with any entry; an empty str matches no non-empty entry, so
     * it returns false.
     */
    private boolean endsWithCheck(String[] resourceArr, String str) {
        boolean result = false;
        for (String string : resourceArr) {
            if (str.endsWith(string)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Evaluates the text as it stands at closing, applies the same empty-result fallbacks as
        // the other callbacks, and reports to the dismiss listener; the callback does nothing
        // else.
        mEvaluator.evaluate(getCalcText(), new CalculatorExpressionEvaluator.EvaluateCallback() {
            @Override
            public void onEvaluate(String expr, String result, int errorResourceId) {
                if (TextUtils.isEmpty(result)){
                    if (TextUtils.isEmpty(expr)){
                        expr = "0";
                        result = expr;
                    }else {
                        result = expr;
                    }
                }
                if (mOnDialogDismissListener != null) {
                    mOnDialogDismissListener.onDismiss(expr,result);
                }
            }
        });
    }

    private void doCalculateGetProcess(){
        // Live preview: passes the current text, not the evaluator's expression, together with the
        // result, and leaves the builder unchanged so typing continues on the raw text.
        mEvaluator.evaluate(getCalcText(), new CalculatorExpressionEvaluator.EvaluateCallback() {
            @Override
            public void onEvaluate(String expr, String result, int errorResourceId) {
                NLog.e("calExpr", "calExpr:" + expr);
                NLog.e("calResult", "calResult:" + result);
                if (TextUtils.isEmpty(result)){
                    if (TextUtils.isEmpty(expr)){
                        expr = "0";
                        result = expr;
                    }else {
                            result = expr;
                    }
                }
                if (mOnCalculateResultListener != null) {
                    mOnCalculateResultListener.calculateResult(getCalcText(),result);
                }
            }
        });
    }

    /**
     * Used after clearing: replaces the builder with the result, so the next key edits the value
     * shown; the replacement happens only when a listener is set.
     */
    private void doCalculateGetResult(){
        mEvaluator.evaluate(getCalcText(), new CalculatorExpressionEvaluator.EvaluateCallback() {
            @Override
            public void onEvaluate(String expr, String result, int errorResourceId) {
                NLog.e("calExpr", "calExpr:" + expr);
                NLog.e("calResult", "calResult:" + result);
                if (TextUtils.isEmpty(result)){
                    if (TextUtils.isEmpty(expr)){
                        expr = "0";
                        result = expr;
                    }else {
                        result = expr;
                    }
                }
                if (mOnCalculateResultListener != null) {
                    mOnCalculateResultListener.calculateResult(expr,result);
                    mFormulaBuilder.delete(0,getCalcText().length());
                    mFormulaBuilder.append(result);
                }
            }
        });
    }
}

package com.ralsalia.calculator.core;

import android.content.Context;
import android.content.res.Resources;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Translates between three forms of an expression:
 * <ul>
 *   <li> local: what the keys show, e.g. "1 234×sin⁻¹(0,5)" with the locale's decimal point;
 *   <li> build: the same text with ASCII operators and "." ("1 234*sin⁻¹(0.5)"). Every
 *        replacement is one char for one char, so CalculatorExpressionBuilder's indexes into the
 *        local text stay valid in the build text;
 *   <li> evaluate: the syntax of org.javia.arity's Symbols ("1234*asin(0.5)").
 * </ul>
 */
public class CalculatorExpressionTokenizer {

    private final Map<String, String> mLocal2Build = new LinkedHashMap<>();
    private final Map<String, String> mBuild2Evaluate = new LinkedHashMap<>();
    private final String mPoint;

    public CalculatorExpressionTokenizer(Context context) {
        Resources r = context.getResources();
        mPoint = StringUtils.getCurrentPoint();
        mLocal2Build.put(r.getString(R.string.op_add), "+");
        mLocal2Build.put(r.getString(R.string.op_sub), "-");
        mLocal2Build.put(r.getString(R.string.op_mul), "*");
        mLocal2Build.put(r.getString(R.string.op_div), "/");
        mLocal2Build.put(mPoint, ".");

        // Inverse names first: they contain the plain ones.
        mBuild2Evaluate.put(r.getString(R.string.fun_arcsin), "asin");
        mBuild2Evaluate.put(r.getString(R.string.fun_arccos), "acos");
        mBuild2Evaluate.put(r.getString(R.string.fun_arctan), "atan");
        mBuild2Evaluate.put(r.getString(R.string.fun_sin), "sin");
        mBuild2Evaluate.put(r.getString(R.string.fun_cos), "cos");
        mBuild2Evaluate.put(r.getString(R.string.fun_tan), "tan");
        mBuild2Evaluate.put(r.getString(R.string.fun_ln), "ln");
        mBuild2Evaluate.put(r.getString(R.string.fun_log), "log");
        mBuild2Evaluate.put(r.getString(R.string.op_exp), "exp");
        mBuild2Evaluate.put(r.getString(R.string.op_sqrt), "sqrt");
        mBuild2Evaluate.put(r.getString(R.string.const_pi), "pi");
        mBuild2Evaluate.put(r.getString(R.string.const_e), "e");
    }

    public String local2Build(String expr) {
        for (Map.Entry<String, String> entry : mLocal2Build.entrySet()) {
            expr = expr.replace(entry.getKey(), entry.getValue());
        }
        return expr;
    }

    public String build2Local(String expr) {
        for (Map.Entry<String, String> entry : mLocal2Build.entrySet()) {
            expr = expr.replace(entry.getValue(), entry.getKey());
        }
        return expr;
    }

    /**
     * Build form to Symbols syntax, grouping spaces removed.
     */
    public String build2Evaluate(String expr) {
        for (Map.Entry<String, String> entry : mBuild2Evaluate.entrySet()) {
            expr = expr.replace(entry.getKey(), entry.getValue());
        }
        return expr.replace(" ", "");
    }

    /**
     * A number as the evaluator writes it ("-1234.5", "1.5E-7") with the locale's decimal point.
     * The ASCII minus stays, so callers can still parse it with BigDecimal.
     */
    public String evaluate2Local(String number) {
        return number.replace(".", mPoint);
    }
}

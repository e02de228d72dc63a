package com.ralsalia.calculator.core;

import com.ralsalia.calculator.R;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Evaluates a local expression with org.javia.arity's Symbols and reports through
 * EvaluateCallback.
 */
public class CalculatorExpressionEvaluator {

    /**
     * Longest result text; precision is lowered until the result fits.
     */
    private static final int MAX_DIGITS = 12;

    private static final String PLAIN_NUMBER = "-?(\\d+\\.?\\d*|\\.\\d+)(E[-+]?\\d+)?";

    public enum EvaluatorMode {
        DEGREE, RADIUS
    }

    public interface EvaluateCallback {
        /**
         * @param expr            the expression in Symbols syntax, without grouping spaces and
         *                        trailing operators
         * @param result          the value with "." and ASCII minus; null when there is an error
         *                        or nothing to compute (empty text or a plain number)
         * @param errorResourceId string resource of the error, or -1
         */
        void onEvaluate(String expr, String result, int errorResourceId);
    }

    private final Symbols mSymbols = new Symbols();
    private final CalculatorExpressionTokenizer mTokenizer;
    private EvaluatorMode mEvaluatorMode = EvaluatorMode.DEGREE;

    public CalculatorExpressionEvaluator(CalculatorExpressionTokenizer tokenizer) {
        mTokenizer = tokenizer;
    }

    public void setEvaluatorMode(EvaluatorMode evaluatorMode) {
        mEvaluatorMode = evaluatorMode;
    }

    public Symbols getSymbols() {
        return mSymbols;
    }

    public void evaluate(String expr, EvaluateCallback callback) {
        expr = mTokenizer.build2Evaluate(mTokenizer.local2Build(expr));
        // A trailing operator does not stop a preview: "12+" shows 12.
        while (expr.length() > 0 && "+-*/^".indexOf(expr.charAt(expr.length() - 1)) != -1) {
            expr = expr.substring(0, expr.length() - 1);
        }
        if (expr.isEmpty() || expr.matches(PLAIN_NUMBER)) {
            callback.onEvaluate(expr, null, -1);
            return;
        }
        try {
            double value = mSymbols.eval(prepare(expr, mEvaluatorMode == EvaluatorMode.DEGREE));
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                callback.onEvaluate(expr, null, R.string.error_nan);
                return;
            }
            String result = "";
            for (int precision = MAX_DIGITS; precision > 6; precision--) {
                result = tryFormattingWithPrecision(value, precision);
                if (result.length() <= MAX_DIGITS) {
                    break;
                }
            }
            callback.onEvaluate(expr, result.equals("-0") ? "0" : result, -1);
        } catch (SyntaxException e) {
            callback.onEvaluate(expr, null, R.string.error_syntax);
        }
    }

    /**
     * Closes unclosed parentheses ("sin(30" reads as "sin(30)"). In degrees, trigonometric
     * arguments are turned into radians, "sin(30)" to "sin((30)*pi/180)", and inverse results
     * into degrees, "asin(x)" to "(180/pi*asin(x))".
     */
    private static String prepare(String expr, boolean degree) {
        StringBuilder out = new StringBuilder();
        Deque<String> closers = new ArrayDeque<>();
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            String before = out.toString();
            if (c == '(' && degree && (before.endsWith("asin") || before.endsWith("acos") || before.endsWith("atan"))) {
                out.insert(before.length() - 4, "(180/pi*").append('(');
                closers.push("))");
            } else if (c == '(' && degree && (before.endsWith("sin") || before.endsWith("cos") || before.endsWith("tan"))) {
                out.append("((");
                closers.push(")*pi/180)");
            } else if (c == '(') {
                out.append('(');
                closers.push(")");
            } else if (c == ')' && !closers.isEmpty()) {
                out.append(closers.pop());
            } else {
                out.append(c);
            }
        }
        while (!closers.isEmpty()) {
            out.append(closers.pop());
        }
        return out.toString();
    }

    /**
     * The value with at most {@code precision} significant digits, trailing zeros dropped and an
     * exponent written as "E": 0.1 + 0.2 gives "0.3", 1.5e-7 gives "1.5E-7".
     */
    public String tryFormattingWithPrecision(double value, int precision) {
        String formatted = String.format(Locale.US, "%." + precision + "g", value);
        String mantissa = formatted;
        String exponent = "";
        int e = formatted.indexOf('e');
        if (e != -1) {
            mantissa = formatted.substring(0, e);
            exponent = "E" + Integer.parseInt(formatted.substring(e + 1).replace("+", ""));
        }
        if (mantissa.contains(".")) {
            mantissa = mantissa.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return mantissa + exponent;
    }
}

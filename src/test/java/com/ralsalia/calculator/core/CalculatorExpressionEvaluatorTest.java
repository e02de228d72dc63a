/*
 * Robolectric tests of the evaluator fed through the tokenizer, as the keypads use it. Keypad
 * symbols such as ×, −, ÷, π, √ and sin⁻¹ come back in the callback as a plain expression,
 * together with a result or an error resource id. Trig works in degrees until
 * setEvaluatorMode(RADIUS) is called. In a comma locale, input with a comma is read, and results
 * and expressions are written back with the local point.
 */
package com.ralsalia.calculator.core;

import com.ralsalia.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The engine as the keypads use it: local key texts in, result text or error resource out.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorExpressionEvaluatorTest {
    private CalculatorExpressionTokenizer tokenizer = new CalculatorExpressionTokenizer(RuntimeEnvironment.getApplication());
    private CalculatorExpressionEvaluator evaluator = new CalculatorExpressionEvaluator(tokenizer);

    /** "expr -> result", or "expr -> !error name". */
    private String eval(String local) {
        // The one-element array lets the anonymous callback store its text. eval reads it right
        // after evaluate returns, so the callback must have run by then.
        final String[] out = new String[1];
        evaluator.evaluate(local, new CalculatorExpressionEvaluator.EvaluateCallback() {
            @Override
            public void onEvaluate(String expr, String result, int errorResourceId) {
                // An error id of -1 means success; any other id is shown by its resource entry
                // name, such as error_nan.
                out[0] = expr + " -> " + (errorResourceId == -1 ? result
                        : "!" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(errorResourceId));
            }
        });
        return out[0];
    }

    @Test
    public void precedenceAndOperators() {
        // × binds tighter than +: 12 + 3×4 = 12 + 12 = 24.
        assertEquals("12+3*4 -> 24", eval("12+3×4"));
        assertEquals("(12-3)/4 -> 2.25", eval("(12−3)÷4"));
        // Powers group from the right: 2^(3^2) = 2^9 = 512. The unary minus on the next line
        // applies after the power: −(2^2) = −4.
        assertEquals("2^3^2 -> 512", eval("2^3^2"));
        assertEquals("-2^2 -> -4", eval("−2^2"));
        // 5! = 120, and 50% = 0.5, which gives 120.5.
        assertEquals("5!+50% -> 120.5", eval("5!+50%"));
        assertEquals("2pi -> 6.2831853072", eval("2π"));
        // Results are cut to ten decimals, which also shows 0.1+0.2 as 0.3. Very small results
        // switch to E notation.
        assertEquals("1/3 -> 0.3333333333", eval("1÷3"));
        assertEquals("0.1+0.2 -> 0.3", eval("0.1+0.2"));
        assertEquals("1.5/10000000 -> 1.5E-7", eval("1.5÷10000000"));
        assertEquals("1-1 -> 0", eval("1−1"));
    }

    @Test
    public void functionsInDegreesAndRadians() {
        // In degree mode, an unclosed parenthesis is accepted: sin 30° = 0.5.
        assertEquals("sin(30 -> 0.5", eval("sin(30"));
        assertEquals("asin(0.5) -> 30", eval("sin⁻¹(0.5)"));
        assertEquals("cos(60)+tan(45) -> 1.5", eval("cos(60)+tan(45)"));
        assertEquals("ln(e)+log(1000)+sqrt9+exp(0) -> 8", eval("ln(e)+log(1000)+√9+exp(0)"));
        assertEquals("10^2+3^2 -> 109", eval("10^2+3^2"));
        evaluator.setEvaluatorMode(CalculatorExpressionEvaluator.EvaluatorMode.RADIUS);
        // In radians, sin(30) is about −0.988.
        assertEquals("sin(30) -> -0.988031624", eval("sin(30)"));
        assertEquals("cos(pi) -> -1", eval("cos(π)"));
        assertEquals("atan(1)*4 -> 3.1415926536", eval("tan⁻¹(1)×4"));
    }

    @Test
    public void previewsErrorsAndGrouping() {
        // Grouping spaces and trailing operators don't stop a preview; a plain number has no result.
        assertEquals("1234+1 -> 1235", eval("1 234+1−"));
        // A trailing operator is dropped, which leaves the plain number 12; a plain number gets no
        // result.
        assertEquals("12 -> null", eval("12+"));
        assertEquals(" -> null", eval(""));
        // Division by zero, the square root of a negative number and the factorial of a negative
        // number are all reported as error_nan.
        assertEquals("1/0 -> !error_nan", eval("1÷0"));
        assertEquals("sqrt-1 -> !error_nan", eval("√−1"));
        assertEquals("(-3)! -> !error_nan", eval("(−3)!"));
        assertEquals("*5 -> !error_syntax", eval("×5"));
        assertEquals("2+) -> !error_syntax", eval("2+)"));
        assertEquals("3.2.1+1 -> !error_syntax", eval("3.2.1+1"));
    }

    @Test
    public void commaLocaleReadsAndWritesTheLocalPoint() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Both objects are created again under the comma locale, after the default has
            // changed.
            evaluator = new CalculatorExpressionEvaluator(new CalculatorExpressionTokenizer(RuntimeEnvironment.getApplication()));
            assertEquals("1.5+1 -> 2.5", eval("1,5+1"));
            tokenizer = new CalculatorExpressionTokenizer(RuntimeEnvironment.getApplication());
            assertEquals("2,5", tokenizer.evaluate2Local("2.5"));
            assertEquals("1,5×2−1", tokenizer.build2Local("1.5*2-1"));
        } finally {
            // The default locale is restored in finally, so a failed assert cannot leak it into
            // other tests.
            Locale.setDefault(saved);
        }
    }
}

/*
 * Robolectric tests that build the keyboard under the app theme, click its keys by view id and
 * check two things after each step: the newest report sent to the callbacks and the text on the
 * equals key. The callbacks turn each report into one string in `reports`, and `last()` reads the
 * newest one. The first test builds the keyboard the way a layout would. It steps through typing,
 * a live result, evaluation and two confirms. The second test builds the keyboard in code and
 * checks only the equals label.
 */
package com.ralsalia.calculator.view;

import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.listener.CalculatorLiteCallBacks;
import com.ralsalia.calculator.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * keyboard_calculator_lite as a layout creates it (the AttributeSet constructor).
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorLiteKeyBoardTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in each test.
     */
    private final List<String> reports = new ArrayList<>();
    private CalculatorLiteKeyBoard keyboard;

    @Test
    public void typesAddsSubtractsAndConfirms() {
        // The theme is set before the constructor runs, so the keyboard is built under AppTheme.
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme);
        keyboard = new CalculatorLiteKeyBoard(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        keyboard.setCalculatorCallBacks(new CalculatorLiteCallBacks() {
            @Override
            public void onResult(Constant.CalculatorState state, String formula, String result) {
                reports.add(state + " " + formula + " " + result);
            }

            @Override
            public void onError(int errorResourceId) {
                reports.add("error " + errorResourceId);
            }

            @Override
            public void onConfirm(String result) {
                reports.add("confirm " + result);
            }
        });
        press(R.id.digit_1, R.id.digit_2, R.id.dec_point, R.id.digit_5);
        assertEquals("INPUT 12.5 null", last());
        assertEquals("OK", eqLabel());
        // The keys type "12.5+3−56", and the delete key drops the final 6. That leaves 12.5+3−5,
        // which is 10.5. The formula shows the minus as "−", not as "-".
        press(R.id.op_add, R.id.digit_3, R.id.op_sub, R.id.digit_5, R.id.digit_6, R.id.layout_del);
        assertEquals("INPUT 12.5+3−5 10.5", last());
        assertEquals("=", eqLabel());
        press(R.id.eq);
        assertEquals("EVALUATE 12.5+3−5 10.5", last());
        assertEquals("OK", eqLabel());
        // A second press of eq, made while the label reads OK, gives onConfirm with the shown
        // result instead of another evaluation.
        press(R.id.eq);
        assertEquals("confirm 10.5", last());
        // After a result a digit starts a new number.
        press(R.id.digit_7, R.id.eq);
        assertEquals("confirm 7", last());
    }

    @Test
    public void keyboardMadeInCodeHasItsKeys() {
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme);
        keyboard = new CalculatorLiteKeyBoard(RuntimeEnvironment.getApplication());
        keyboard.setEqualOk(true);
        assertEquals("OK", eqLabel());
    }

    private void press(int... ids) {
        for (int id : ids) {
            // performClick runs the key's click listener at once, so each report is already in the
            // list when press returns.
            keyboard.findViewById(id).performClick();
        }
    }

    private String eqLabel() {
        return ((TextView) keyboard.findViewById(R.id.eq)).getText().toString();
    }

    private String last() {
        // This throws IndexOutOfBoundsException if no callback has fired yet.
        return reports.get(reports.size() - 1);
    }
}

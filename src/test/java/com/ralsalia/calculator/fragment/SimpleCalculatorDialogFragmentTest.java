/*
 * Drives both converter keypads from MainActivity through clicks. The currency case reads the
 * converter list's rows after each key. The unit case builds CalculatorCustomActivity from the
 * intent the page started and watches the value it sends back. The last case shows a detached
 * keypad that reports formula and result to its dismiss listener. Every key press is followed by a
 * 2 s looper idle.
 */
package com.ralsalia.calculator.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.Host;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.CalculatorCustomActivity;
import com.ralsalia.calculator.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keypads behind the converters: the currency page's SimpleCalculatorDialogFragment and the unit
 * page's CalculatorCustomActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleCalculatorDialogFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void currencyRowOpensKeypadDialogThatConvertsEveryRow() {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // 100 USD converts to 92.2 EUR, a rate of 0.922.
        assertEquals("USD=100 EUR=92.2 ", rows(list));
        list.getChildAt(0).findViewById(R.id.rl_content).performClick();
        idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("CurrencyDragAdapter");
        View keys = dialog.getView();
        // del2 clears the shown amount, so 5 and 0 make 50 and EUR follows at 50 × 0.922 = 46.1.
        // The equals key reads OK while the entry is a plain number.
        press(keys, R.id.del2, R.id.digit_5, R.id.digit_0);
        assertEquals("USD=50 EUR=46.1 ", rows(list));
        assertEquals("OK", ((TextView) keys.findViewById(R.id.eq)).getText().toString());
        // After ×3 the USD row shows the formula, while EUR already shows 150 × 0.922 = 138.3, and
        // the key turns to "=".
        press(keys, R.id.op_mul, R.id.digit_3);
        assertEquals("USD=50×3 EUR=138.3 ", rows(list));
        assertEquals("=", ((TextView) keys.findViewById(R.id.eq)).getText().toString());
        // "=" evaluates to 150, writes it to the row and removes the dialog.
        press(keys, R.id.eq);
        assertFalse(dialog.isAdded());
        assertEquals("USD=150 EUR=138.3 ", rows(list));
    }

    @Test
    public void unitValueOpensKeypadWhoseResultComesBack() {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        idle();
        TextView value = (TextView) activity.findViewById(R.id.txt_unit_value);
        value.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity keypad = Robolectric.buildActivity(CalculatorCustomActivity.class, next).setup().get();
        View keys = keypad.findViewById(R.id.calculator_keyboard);
        assertEquals(next.getStringExtra("unitName"), ((TextView) keypad.findViewById(R.id.txt_unit_name)).getText().toString());
        // 12 alone keeps the key at OK. 12 + 3 previews 15 and switches the key to "=". Then "="
        // finishes the keypad and writes 15 to the value that opened it.
        press(keys, R.id.digit_1, R.id.digit_2);
        assertEquals("OK", ((TextView) keys.findViewById(R.id.eq)).getText().toString());
        press(keys, R.id.op_add, R.id.digit_3);
        assertEquals("15", ((TextView) keypad.findViewById(R.id.result)).getText().toString());
        assertEquals("=", ((TextView) keys.findViewById(R.id.eq)).getText().toString());
        press(keys, R.id.eq);
        assertTrue(keypad.isFinishing());
        assertEquals("15", value.getText().toString());
    }

    @Test
    public void currencyKeypadOpenedWithoutValueTakesDigits() {
        // Built apart from any page and given an empty Bundle, the keypad starts with no amount,
        // so the typed digits make up the whole entry. The listener receives the formula, with *
        // for multiplication, and its result once, on dismissal.
        SimpleCalculatorDialogFragment keypad = new SimpleCalculatorDialogFragment();
        keypad.setArguments(new Bundle());
        final List<String> closed = new ArrayList<>();
        keypad.setOnDialogDismissListener((formula, result) -> closed.add(formula + "=" + result));
        keypad.show(activity.getSupportFragmentManager(), "keypad");
        idle();
        press(keypad.getView(), R.id.digit_5, R.id.op_mul, R.id.digit_3, R.id.eq);
        assertEquals("[5*3=15]", closed.toString());
    }

    private static void press(View keys, int... ids) {
        for (int id : ids) {
            keys.findViewById(id).performClick();
            idle();
        }
    }

    /**
     * Joins each visible row as code=amount followed by a space, so the text ends in a trailing
     * space.
     */
    private static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_short)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_count)).getText()).append(' ');
        }
        return sb.toString();
    }

    /**
     * Runs the main looper tasks due within the next 2 seconds of looper time.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}

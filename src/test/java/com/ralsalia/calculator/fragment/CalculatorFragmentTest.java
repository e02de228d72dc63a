/*
 * Drives MainActivity's default page through real clicks under Robolectric and reads the formula
 * and result TextViews after each key. press() idles the main looper after every click, so the
 * live preview, the history save and the error colouring have all run before the next assertion.
 * The history check goes through the app's content provider rather than the screen.
 */
package com.ralsalia.calculator.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.Host;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.data.HistoryContentUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MainActivity's calculator page (page 1): typing, preview, "=", history, errors, delete, clear,
 * and the scientific panel behind the toolbar's iv_math.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {
    private MainActivity activity;

    /**
     * Host.start() runs before the activity is built. setup() takes the activity to resumed, and
     * idle() then runs whatever the start posted.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void calculatorPageTypesEvaluatesSavesAndShowsErrors() {
        // The preview evaluates with precedence after each key: 12 + 3×45 = 12 + 135 = 147.
        // Deleting the 5 leaves 12 + 12 = 24.
        press(R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.op_mul, R.id.digit_4, R.id.digit_5);
        assertEquals("12+3×45", text(R.id.formula));
        assertEquals("147", text(R.id.result));
        press(R.id.layout_del);
        assertEquals("12+3×4", text(R.id.formula));
        assertEquals("24", text(R.id.result));
        // "=" moves the result into the formula, empties the result and stores the pair, so
        // exactly one history row matches both formula and result.
        press(R.id.eq);
        assertEquals("24", text(R.id.formula));
        assertEquals("", text(R.id.result));
        Cursor history = activity.getContentResolver().query(HistoryContentUri.CONTENT_URI, null,
                "formula=? and result=?", new String[]{"12+3×4", "24"}, null);
        assertEquals(1, history.getCount());
        history.close();

        press(R.id.del2);
        assertEquals("", text(R.id.formula));
        // 1234 + 1 = 1235, shown with a space between the thousands.
        press(R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.op_add, R.id.digit_1, R.id.eq);
        assertEquals("1 235", text(R.id.formula));

        int pink = activity.getResources().getColor(R.color.pink_red);
        // Division by zero and the square root of −1 each show error_nan and turn both fields
        // pink_red. del2 runs before each case so each starts empty.
        for (int[] keys : new int[][]{{R.id.digit_1, R.id.op_div, R.id.digit_0},
                {R.id.op_sqrt, R.id.op_sub, R.id.digit_1}}) {
            press(R.id.del2);
            press(keys);
            press(R.id.eq);
            TextView result = (TextView) activity.findViewById(R.id.result);
            assertEquals(activity.getString(R.string.error_nan), result.getText().toString());
            assertEquals(pink, result.getCurrentTextColor());
            assertEquals(pink, ((TextView) activity.findViewById(R.id.formula)).getCurrentTextColor());
        }
        // del2 after an error clears both fields.
        press(R.id.del2);
        assertEquals("", text(R.id.formula));
        assertEquals("", text(R.id.result));
    }

    @Test
    public void scientificPanelInverseAndAngleMode() {
        // The scientific panel starts hidden. iv_math toggles it, and the rad/deg row appears with
        // it.
        View math = activity.findViewById(R.id.layout_math);
        assertEquals(View.GONE, math.getVisibility());
        press(R.id.iv_math);
        assertEquals(View.VISIBLE, math.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_rag_deg).getVisibility());

        // op_inv swaps the six function keys to their inverses, and a second press swaps them
        // back.
        press(R.id.op_inv);
        assertEquals("sin⁻¹ cos⁻¹ tan⁻¹ eˣ 10ˣ x²", labels());
        press(R.id.op_inv);
        assertEquals("sin cos tan ln log √", labels());

        // The open "sin(30" is previewed without its closing bracket. In degrees sin 30° = 0.5, in
        // radians it is −0.988031624, and op_deg restores 0.5.
        press(R.id.fun_sin, R.id.digit_3, R.id.digit_0);
        assertEquals("sin(30", text(R.id.formula));
        assertEquals("0.5", text(R.id.result));
        press(R.id.op_rad);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_rad).getVisibility());
        assertEquals("-0.988031624", text(R.id.result));
        press(R.id.op_deg);
        assertEquals("0.5", text(R.id.result));

        // Two deletes remove the digits one at a time, and the third removes "sin(" as a whole.
        press(R.id.layout_del, R.id.layout_del);
        assertEquals("sin(", text(R.id.formula));
        press(R.id.layout_del);
        assertEquals("", text(R.id.formula));

        press(R.id.iv_math);
        assertEquals(View.GONE, math.getVisibility());
    }

    private String labels() {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.fun_sin, R.id.fun_cos, R.id.fun_tan, R.id.fun_ln, R.id.fun_log, R.id.op_sqrt}) {
            sb.append(sb.length() == 0 ? "" : " ").append(text(id));
        }
        return sb.toString();
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper tasks due within the next 2 seconds of looper time.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}

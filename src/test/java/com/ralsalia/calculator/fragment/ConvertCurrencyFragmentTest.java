package com.ralsalia.calculator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.calculator.Host;
import com.ralsadex.mibc.common.library.ei.EIProvider;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.view.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * MainActivity's currency converter page (page 2) on a device in Great Britain: the defaults,
 * the keypad dialog, the drag that reorders and the row that slides open to be deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class ConvertCurrencyFragmentTest {
    private ActivityController<MainActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The rates host is unreachable here, so the shipped rates stay while the page is checked.
        System.setProperty("currency.url", Host.unreachable() + "/api/live");
        Robolectric.setupContentProvider(EIProvider.class, "com.ralsalia.calculator.EIProvider");
    }

    @Test
    public void converterShowsDefaultsConvertsReordersAndDeletes() {
        start();
        // GBP for the device's country first with 100, then USD converted at 0.78 GBP per dollar.
        assertRows("GBP", "100", "USD", "128.21");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.currency_name_gbp),
                text(list.getChildAt(0), R.id.tv_name));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.iv_flag)).getDrawable());

        // A tap on a row opens the keypad dialog; 100×2 converts every row.
        list.getChildAt(0).findViewById(R.id.rl_content).performClick();
        idle();
        DialogFragment keypad = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("CurrencyDragAdapter");
        View keys = keypad.getDialog().findViewById(R.id.layout_keyboard);
        keys.findViewById(R.id.op_mul).performClick();
        keys.findViewById(R.id.digit_2).performClick();
        idle();
        assertEquals("100×2", text(list.getChildAt(0), R.id.tv_count));
        assertEquals("256.41", text(list.getChildAt(1), R.id.tv_count));
        keys.findViewById(R.id.eq).performClick();
        idle();
        assertRows("GBP", "200", "USD", "256.41");

        // A long press and a drag of the first row below the second swaps them; the order stays.
        View first = list.getChildAt(0);
        int x = first.getWidth() / 2;
        int y = first.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        first.findViewById(R.id.rl_content).performLongClick();
        idle();
        // No frame runs while the finger holds the row past the list's edge, where the helper
        // scrolls on every frame.
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE,
                    x, y + i * first.getHeight() / 2, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x,
                y + 3 * first.getHeight() / 2, 0));
        idle();
        assertEquals("USD", text(list.getChildAt(0), R.id.tv_short));
        controller.pause().stop().destroy();
        start();
        assertRows("USD", "100", "GBP", "78");

        // The second row slides open to uncover delete; delete takes it out of the list for good.
        SwipeMenuLayout swipe = (SwipeMenuLayout) list.getChildAt(1).findViewById(R.id.swipe);
        View delete = swipe.findViewById(R.id.rl_delete);
        int right = swipe.getWidth() - 10;
        down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 3; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    right - i * delete.getWidth() / 2, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP,
                right - 3 * delete.getWidth() / 2, y, 0));
        idle();
        assertEquals(delete.getWidth(), swipe.getScrollX());
        delete.performClick();
        idle();
        assertEquals(0, swipe.getScrollX());
        assertEquals(1, list.getChildCount());
        controller.pause().stop().destroy();
        start();
        assertEquals(1, list.getChildCount());
        assertEquals("USD", text(list.getChildAt(0), R.id.tv_short));

        // Twelve rows: a keypad entry converts the rows past the tenth too.
        controller.pause().stop().destroy();
        String[] more = {"GBP", "EUR", "JPY", "CNY", "AUD", "CAD", "CHF", "HKD", "SGD", "INR", "NZD"};
        for (int i = 0; i < more.length; i++) {
            DBOperation.getInstance(RuntimeEnvironment.getApplication()).updateCurrencyIsSelected(1, i + 2, more[i]);
        }
        start();
        assertEquals(12, list.getChildCount());
        // Orders count as numbers, so the twelfth row is the last.
        assertEquals("NZD", text(list.getChildAt(11), R.id.tv_short));
        String before = amount("NZD");
        list.getChildAt(0).findViewById(R.id.rl_content).performClick();
        idle();
        keys = ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("CurrencyDragAdapter")).getDialog().findViewById(R.id.layout_keyboard);
        keys.findViewById(R.id.digit_0).performClick();
        idle();
        assertEquals("1000", text(list.getChildAt(0), R.id.tv_count));
        assertNotEquals(before, amount("NZD"));
    }

    /** Starts MainActivity on the currency page and waits for the list to load. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("notificationIndex", 2)).setup();
        list = (RecyclerView) controller.get().findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && controller.get().findViewById(R.id.iv_loading).getVisibility() == View.VISIBLE; i++) {
            SystemClock.sleep(20);
            idle();
        }
        idle();
    }

    private void assertRows(String... shortAndCount) {
        assertEquals(shortAndCount.length / 2, list.getChildCount());
        for (int i = 0; i < shortAndCount.length / 2; i++) {
            assertEquals(shortAndCount[2 * i], text(list.getChildAt(i), R.id.tv_short));
            assertEquals(shortAndCount[2 * i + 1], text(list.getChildAt(i), R.id.tv_count));
        }
        assertTrue(controller.get().findViewById(R.id.tv_adjust_order).isShown() == list.getChildCount() > 1);
    }

    /** The amount in the row of that currency. */
    private String amount(String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (code.equals(text(list.getChildAt(i), R.id.tv_short))) {
                return text(list.getChildAt(i), R.id.tv_count);
            }
        }
        throw new AssertionError("no row " + code);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs posted work and draws frames, as the display does. */
    private void idle() {
        View decor = controller.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }
}

/*
 * Exercises the unit converter page, opened through the notificationIndex extra. Tab clicks and a
 * finger swipe move the ViewPager, and the unit popup replaces the page's current unit. The keypad
 * activity started from a value sends its result back, and the page recomputes every row. page()
 * finds the pager child on screen and row() finds a unit's row inside it, so every lookup follows
 * the current page. idle() both runs the looper and draws frames, which the pager, the tab strip
 * and the popup need in order to settle.
 */
package com.ralsalia.calculator.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's unit converter page (page 3): tabs and pages, the unit popup and the keypad
 * hand-over through "receiveValue_&lt;index&gt;".
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertUnitFragmentTest {
    private MainActivity activity;
    private ViewPager pager;
    /**
     * The tab strip is the first child of slide_tab_layout and holds one TextView per tab.
     */
    private ViewGroup tabs;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Extra 3 opens the activity on the unit page. idle() must run before the pager and tabs
        // are looked up, so that their pages exist.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("notificationIndex", 3)).setup().get();
        idle();
        pager = (ViewPager) activity.findViewById(R.id.vp);
        tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slide_tab_layout)).getChildAt(0);
    }

    @Test
    public void tabsSwitchPagesBothWays() {
        String[] names = activity.getResources().getStringArray(R.array.unit_list_display_name);
        // There are seven tabs. Clicking tab 4 moves the pager to item 4 and turns that tab
        // green_00b46c.
        assertEquals(7, tabs.getChildCount());
        int green = activity.getResources().getColor(R.color.green_00b46c);
        tabs.getChildAt(4).performClick();
        idle();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(names[4], ((TextView) tabs.getChildAt(4)).getText().toString());
        assertEquals(green, ((TextView) tabs.getChildAt(4)).getCurrentTextColor());
        // 1 °C is shown first, with the other temperature units.
        assertEquals("1", text(page(), R.id.txt_unit_value));
        assertEquals("C", text(page(), R.id.txt_unit));
        assertEquals("33.8", rowValue("F"));
        assertEquals("274.15", rowValue("K"));

        // A swipe moves one page on, and the green colour moves to tab 5 and leaves tab 4.
        swipeToNextPage();
        assertEquals(5, pager.getCurrentItem());
        assertEquals(green, ((TextView) tabs.getChildAt(5)).getCurrentTextColor());
        assertFalse(green == ((TextView) tabs.getChildAt(4)).getCurrentTextColor());
    }

    @Test
    public void unitPopupAndKeypadRecomputeThePage() throws Exception {
        // Length page: 1 mm and the others.
        tabs.getChildAt(0).performClick();
        // Tab 0 shows length with mm as the current unit: 1 mm = 0.1 cm = 0.001 m.
        idle();
        assertEquals("mm", text(page(), R.id.txt_unit));
        assertEquals("0.1", rowValue("cm"));
        assertEquals("0.001", rowValue("m"));

        // txt_unit opens the popup; picking mi makes it the current unit.
        page().findViewById(R.id.txt_unit).performClick();
        idle();
        // The popup is found through the application's shadow as the latest PopupWindow. Its row 4
        // is mi, and picking it closes the popup and converts 1 mi to 1609.344 m.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView units = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerView);
        units.getChildAt(4).findViewById(R.id.layout).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals("mi", text(page(), R.id.txt_unit));
        assertEquals("1609.344", rowValue("m"));

        // A tap on the value opens the keypad for mi; its result 3 comes back and recomputes.
        page().findViewById(R.id.txt_unit_value).performClick();
        // getNextStartedActivity removes the intent from the queue, so the km check later reads a
        // fresh one. The test only builds the keypad from this intent and clicks it, passing no
        // activity result itself. The page still shows 3 mi = 4828.032 m = 4.828032 km.
        Intent keypad = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalculatorCustomActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals("mi", keypad.getStringExtra("unitName"));
        Activity calculator = Robolectric.buildActivity(CalculatorCustomActivity.class, keypad).setup().get();
        idle();
        calculator.findViewById(R.id.digit_3).performClick();
        calculator.findViewById(R.id.eq).performClick();
        idle();
        assertEquals("3", text(page(), R.id.txt_unit_value));
        assertEquals("4828.032", rowValue("m"));
        assertEquals("4.828032", rowValue("km"));

        // A tap on a row's value picks that unit and opens the keypad for it.
        row("km").findViewById(R.id.txt_unit_value).performClick();
        idle();
        assertEquals("km", text(page(), R.id.txt_unit));
        assertEquals("km", shadowOf(activity).getNextStartedActivity().getStringExtra("unitName"));
    }

    /** The page of the unit pager that is on screen. */
    private View page() {
        // The pager keeps neighbouring pages as children too. The shown page is the child whose
        // left edge equals the pager's scroll offset, so no page matches while a scroll is still
        // unfinished.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private View row(String unit) {
        // Only the rows the RecyclerView has laid out are children, so a unit scrolled off screen
        // is not found.
        RecyclerView list = (RecyclerView) page().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (unit.equals(text(list.getChildAt(i), R.id.txt_unit_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + unit);
    }

    private String rowValue(String unit) {
        return text(row(unit), R.id.txt_unit_value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Drags the unit pager from right to left, as a finger does. */
    private void swipeToNextPage() {
        // Presses 10 px from the right edge, moves in ten equal steps of (width − 20) / 10 and
        // lifts at x = 10. The drag covers the width minus 20 px in 110 ms, so with a 480 px pager
        // each step is 46 px.
        int y = pager.getHeight() / 2;
        int width = pager.getWidth();
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    width - 10 - i * (width - 20) / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    /** Runs posted work and draws frames, which finish the pager's and tab strip's scrolls. */
    private void idle() {
        // Thirty rounds give 600 ms of looper time in total. Drawing the window into an offscreen
        // bitmap of its size after each round lets draw-driven scrolling advance between rounds.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }
}

package com.ralsalia.calculator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.Host;
import com.ralsadex.mibc.common.library.ei.EIProvider;
import com.ralsalia.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The currency selection screen, opened from the converter page of MainActivity on a device in
 * the United States (defaults USD and EUR): categories, sticky headers, + and −, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencySelectActivityTest {
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // The rates host is unreachable here, so the shipped rates stay.
        System.setProperty("currency.url", Host.unreachable() + "/api/live");
        Robolectric.setupContentProvider(EIProvider.class, "com.ralsalia.calculator.EIProvider");
    }

    @Test
    public void selectionListsGroupsAddsRemovesAndReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("notificationIndex", 2)).setup().get();
        screen = main;
        RecyclerView converter = (RecyclerView) main.findViewById(R.id.recyclerview);
        load(main);
        assertEquals("[USD, EUR]", shorts(converter).toString());

        main.findViewById(R.id.iv_add_currency).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CurrencySelectActivity.class.getName(), opened.intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(CurrencySelectActivity.class, opened.intent).setup().get();
        idle();
        RecyclerView left = (RecyclerView) screen.findViewById(R.id.recyclerview_category);
        RecyclerView right = (RecyclerView) screen.findViewById(R.id.recyclerview_teams);

        // Left: the selected group, then ABC … YZ.
        assertEquals(10, left.getAdapter().getItemCount());
        assertTrue(left.getChildAt(0).findViewById(R.id.ll_is_add).isShown());
        assertEquals("ABC", text(left.getChildAt(1), R.id.textview_category_name));
        assertEquals("DEF", text(left.getChildAt(2), R.id.textview_category_name));
        // Right: the selected currencies, then each group's; a header sits above each group's first row.
        assertEquals("[USD, EUR, AUD, CAD, CHF, CNY]", shorts(right).subList(0, 6).toString());
        RecyclerView.LayoutManager rows = right.getLayoutManager();
        for (int i = 0; i < 6; i++) {
            assertEquals("row " + i, i == 0 || i == 2, rows.getTopDecorationHeight(right.getChildAt(i)) > 0);
        }

        // A tap on GHI scrolls its group to the top and marks the category.
        left.getChildAt(3).findViewById(R.id.fl_content).performClick();
        idle();
        assertTrue(left.getChildAt(3).findViewById(R.id.fl_content).isSelected());
        View gbp = row(right, "GBP");
        assertTrue(gbp.getTop() < right.getChildAt(2).getHeight() * 2);

        // + adds GBP to the selected group, − takes EUR out of it.
        gbp.findViewById(R.id.iv_add).performClick();
        idle();
        right.scrollToPosition(0);
        idle();
        assertEquals("[USD, EUR, GBP]", shorts(right).subList(0, 3).toString());
        row(right, "EUR").findViewById(R.id.iv_add).performClick();
        idle();
        assertEquals("[USD, GBP, AUD]", shorts(right).subList(0, 3).toString());

        // Back shows the converter with the new set.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), null);
        screen = main;
        load(main);
        assertEquals("[USD, GBP]", shorts(converter).toString());
    }

    /** Waits while the converter page loads its list off the main thread. */
    private void load(MainActivity main) {
        idle();
        for (int i = 0; i < 100 && main.findViewById(R.id.iv_loading).getVisibility() == View.VISIBLE; i++) {
            SystemClock.sleep(20);
            idle();
        }
    }

    private static List<String> shorts(RecyclerView list) {
        List<String> shorts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shorts.add(text(list.getChildAt(i), R.id.tv_short));
        }
        return shorts;
    }

    private static View row(RecyclerView list, String shortName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shortName.equals(text(list.getChildAt(i), R.id.tv_short))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + shortName);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs posted work and draws frames, as the display does. */
    private void idle() {
        View decor = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }
}

/*
 * Robolectric tests that bind MoreAppAdapter to a RecyclerView inside a bare Activity. With two
 * items, an installed package shows "open" with no dot, and an absent one shows "enter" with a
 * dot. Its logo loads asynchronously, and a tap on its button reports position, install state,
 * package and URL to the listener. With an empty list, the adapter shows a single placeholder text
 * row.
 */
package com.ralsalia.calculator.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.MoreAppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Nothing in the app hosts MoreAppAdapter, so it is bound in a RecyclerView here.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppAdapterTest {

    @Test
    public void listShowsAppsByStateAndPassesTapsOn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The logo is an android.resource URI for one of the app's own drawables, so the image
        // loads with no network.
        String logo = "android.resource://com.ralsalia.calculator/" + R.drawable.icon_calculator;
        // The first item names the host's own package, which is installed; the second names a
        // package that is not.
        MoreAppAdapter adapter = new MoreAppAdapter(Arrays.asList(
                new MoreAppItem("Calculator", host.getPackageName(), logo, "https://example.org/a", true),
                new MoreAppItem("Other", "org.example.absent", logo, "https://example.org/b", false)), host);
        final List<Object> taps = new ArrayList<>();
        adapter.setOnItemClickListener(new MoreAppAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position, boolean hasInstalled, String packageName, String url) {
                // The listener records its four arguments in order, to be compared as a single
                // list.
                taps.addAll(Arrays.asList(position, hasInstalled, packageName, url));
            }
        });
        RecyclerView list = show(host, adapter);
        View installed = list.getChildAt(0);
        View absent = list.getChildAt(1);
        assertEquals("Calculator", text(installed, R.id.tv_name));
        assertEquals(host.getString(R.string.open), text(installed, R.id.tv_open));
        assertEquals(View.GONE, installed.findViewById(R.id.iv_dot).getVisibility());
        assertEquals("Other", text(absent, R.id.tv_name));
        assertEquals(host.getString(R.string.enter), text(absent, R.id.tv_open));
        assertEquals(View.VISIBLE, absent.findViewById(R.id.iv_dot).getVisibility());
        ImageView icon = absent.findViewById(R.id.iv_logo);
        // The icon arrives from the loader later, so it is polled up to 100 times, 50 ms apart,
        // with the looper idled each time.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(icon.getDrawable());

        absent.findViewById(R.id.tv_open).performClick();
        // A tap on the second row reports position 1, not installed, and that item's package and
        // URL.
        assertEquals(Arrays.<Object>asList(1, false, "org.example.absent", "https://example.org/b"), taps);
    }

    @Test
    public void emptyListShowsPlaceholder() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = show(host, new MoreAppAdapter(new ArrayList<MoreAppItem>(), host));
        // An empty list produces exactly one child: a TextView holding the empty message.
        assertEquals(1, list.getChildCount());
        assertEquals(host.getString(R.string.more_app_empty), ((TextView) list.getChildAt(0)).getText().toString());
    }

    private static RecyclerView show(Activity host, MoreAppAdapter adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Idling lets the layout pass create and bind the rows before they are read.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

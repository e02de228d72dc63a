/*
 * Runs MainActivity's currency refresh against a local HTTP server that is started once for the
 * class. Its address is put into the currency.url system property before any activity starts. Each
 * test waits with await(), which alternates looper idles with real sleeps so network threads can
 * answer. It then checks the title's update time, the refresh icon's animation, dialogs and the
 * converter rows. Tests that point currency.url elsewhere restore RATES_URL in finally, because
 * the property is process-wide and the static block sets it only once.
 */
package com.ralsalia.calculator.http;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.Host;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.utils.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The currency rates refresh against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RatesRefreshTest {
    private static final String RATES_URL;

    static {
        // Port 0 lets the server bind a free port, and start returns the port it used. A static
        // initializer cannot throw checked exceptions, so any failure is rethrown unchecked.
        try {
            RATES_URL = "http://127.0.0.1:" + StandInServer.start(0) + "/api/live";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("currency.url", RATES_URL);
    }

    @Test
    public void refreshAtStartAndOnTapUpdatesConverter() throws Exception {
        MainActivity activity = currencyPage();
        // Today's date in yyyy-MM-dd with Locale.US, which is what the title's time should start
        // with after currency_time and a space.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        final String prefix = activity.getString(R.string.currency_time) + " ";
        final TextView title = (TextView) activity.findViewById(R.id.tv_title);
        // The shipped rates (EUR 0.92, dated 2024) are replaced by the server's (EUR 0.922) at start.
        await(() -> title.getText().toString().startsWith(prefix + today) && "92.2".equals(amount(activity, "EUR")));
        // USD stays the base at 100, while EUR is recomputed at 0.922 to 92.2.
        assertEquals("100", amount(activity, "USD"));

        // Rates gone stale since: a tap on refresh fetches them again.
        DBOperation.getInstance(activity).saveCurrencyFromLayer("{\"USDEUR\":0.5}", "2024-01-01 09:00 AM", "USD");
        View refresh = activity.findViewById(R.id.iv_refresh_currency);
        // The stored rates were just overwritten with an older time and USDEUR 0.5. The click must
        // start the icon's animation and show refreshing at once, before the looper runs.
        refresh.performClick();
        assertNotNull(refresh.getAnimation());
        assertEquals(activity.getString(R.string.refreshing), title.getText().toString());
        // The refresh is done when the animation is cleared and the title carries today's time.
        // The stored EUR time and the row's 92.2 then show that the server's rates replaced the
        // 0.5 ones.
        await(() -> refresh.getAnimation() == null && title.getText().toString().startsWith(prefix + today));
        assertTrue(DBOperation.getInstance(activity).queryCurrencyTimeByShortName("EUR").startsWith(today));
        assertEquals("92.2", amount(activity, "EUR"));
    }

    @Test
    public void noNetworkShowsDialogAndUnreachableServerStopsAnimation() throws Exception {
        MainActivity activity = currencyPage();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so the connection can be restored for the second half.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the click opens a dialog while the icon keeps spinning.
        // tv_confirm closes the dialog and stops the animation.
        shadowOf(cm).setActiveNetworkInfo(null);
        View refresh = activity.findViewById(R.id.iv_refresh_currency);
        refresh.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(refresh.getAnimation());
        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!dialog.isShowing() && refresh.getAnimation() == null);

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back and currency.url pointing at Host.unreachable(), the click
        // animates and then the animation ends. No second dialog joins the one already shown.
        System.setProperty("currency.url", Host.unreachable() + "/api/live");
        try {
            refresh.performClick();
            assertNotNull(refresh.getAnimation());
            await(() -> refresh.getAnimation() == null);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            System.setProperty("currency.url", RATES_URL);
        }
    }

    @Test
    public void errorReplyKeepsRatesAndUpdateTime() throws Exception {
        MainActivity activity = currencyPage();
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        String shown = title.getText().toString();
        List<Object> results = new ArrayList<>();
        // Every result published under CURRENCY_RESULT is collected, so the number of publications
        // can be checked.
        NotificationCenter.defaultCenter().subscriber(HttpRequestTask.CURRENCY_RESULT, (topic, result) -> results.add(result));
        // The deletion path answers {"success":false}, as the rates host does for a refused key.
        System.setProperty("currency.url", RATES_URL.replace("/api/live", "/api/v1/privacy/delete"));
        try {
            View refresh = activity.findViewById(R.id.iv_refresh_currency);
            refresh.performClick();
            await(() -> refresh.getAnimation() == null && !results.isEmpty());
            // The extra 2 s idle after the wait gives any later publication time to arrive.
            // Exactly one CURRENCY_FETCH_FAIL and an unchanged title show that the stored rates
            // and update time were kept.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("[" + HttpRequestTask.CURRENCY_FETCH_FAIL + "]", results.toString());
            assertEquals(shown, title.getText().toString());
        } finally {
            System.setProperty("currency.url", RATES_URL);
        }

        // An error status reaches the caller as a failure, not as a reply.
        List<String> outcome = new ArrayList<>();
        // The package's Callback receives the reply body as a String. The /none path must end in
        // onFailure, never in onResponse with a body, so outcome holds only "failure".
        ServiceConnectFetch.getInstance().fetchValueWithURL(RATES_URL.replace("/api/live", "/none"), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                outcome.add("failure");
            }

            @Override
            public void onResponse(Call call, String response) {
                outcome.add(response);
            }
        });
        await(() -> !outcome.isEmpty());
        assertEquals("[failure]", outcome.toString());
    }

    /** MainActivity started as the app starts it, showing its currency page; its own start refresh done. */
    private MainActivity currencyPage() throws Exception {
        // Built without extras, the activity opens on its default page, so the pager is moved to
        // the currency page by hand. The wait covers the refresh that the activity starts by
        // itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        await(() -> title.getText().length() > 0 && amount(activity, "USD") != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the refresh button's double-click guard
        return activity;
    }

    /** The amount shown in the converter row of that currency, or null when no such row shows. */
    private static String amount(MainActivity activity, String code) {
        // Searches only the rows the RecyclerView has laid out.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.tv_short)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_count)).getText().toString();
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each round idles 100 ms of looper time. If the condition is still false, it sleeps 100
        // ms of real time so background threads such as the HTTP call can progress. After 100
        // rounds, one last check decides.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue("condition not met within 10 s", condition.call());
    }
}

package com.ralsalia.calculator.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsalia.calculator.Host;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.SPConstant;
import com.ralsalia.calculator.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The function grid, the notification and the history drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        SPUtils.getInstance().clear(true);
    }

    @Test
    public void functionGridShowsChosenPageAndOpensSettings() {
        // Built with a null intent, so no notification page is requested.
        MainActivity main = start(null).get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        idle();
        // Page views are found through the fragment tags that the pager adapter assigns.
        RecyclerView grid = page(main, 0).findViewById(R.id.recyclerView);
        assertEquals(main.getString(R.string.calculator_custom), text(row(grid, 0), R.id.txt));
        assertEquals(main.getString(R.string.currency), text(row(grid, 1), R.id.txt));
        assertEquals(main.getString(R.string.unit), text(row(grid, 2), R.id.txt));
        // Grid item 1, currency, selects page 2, where the add-currency button appears.
        row(grid, 1).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.iv_add_currency).isShown());

        // The toolbar's type button opens the grid as its own screen; a pick comes back as the page.
        main.findViewById(R.id.layout_type).performClick();
        // The request holds the intent that MyCenterActivity was started with. receiveResult below
        // hands the center's result code and intent back through it, as the system would on
        // return.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyCenterActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity center = Robolectric.buildActivity(MyCenterActivity.class, request.intent).setup().get();
        idle();
        assertTrue(center.findViewById(R.id.title_bar).isShown());
        row((RecyclerView) center.findViewById(R.id.recyclerView), 2).performClick();
        assertTrue(center.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(center).getResultCode(),
                shadowOf(center).getResultIntent());
        // Center item 2 comes back as page 3, which keeps the item-to-page+1 mapping.
        assertEquals(3, pager.getCurrentItem());

        // Settings, from the separate grid screen and from the toolbar on page 0.
        center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        center.findViewById(R.id.iv_settings).performClick();
        assertStarted(center, SettingActivity.class);
        pager.setCurrentItem(0);
        idle();
        main.findViewById(R.id.iv_settings).performClick();
        assertStarted(main, SettingActivity.class);
    }

    @Test
    public void historyDrawerListsRestoresAndDeletes() {
        MainActivity main = start(null).get();
        press(main, R.id.digit_1, R.id.op_add, R.id.digit_2, R.id.eq);
        // A short real-time gap separates the two calculations; the list below shows the later
        // one, 3×4, first.
        sleep(5);
        press(main, R.id.digit_3, R.id.op_mul, R.id.digit_4, R.id.eq);
        // del2 leaves both saved entries in place: the drawer still lists two.
        press(main, R.id.del2);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer's second child is the end-side panel that holds the history list.
        RecyclerView list = drawer.getChildAt(1).findViewById(R.id.recyclerView);
        main.findViewById(R.id.iv_history).performClick();
        settle(drawer);
        // The history is loaded off the main thread, so the count is polled rather than read at
        // once.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals("3×4", text(row(list, 0), R.id.txt_formula));
        assertEquals("12", text(row(list, 0), R.id.txt_result));
        assertEquals("1+2", text(row(list, 1), R.id.txt_formula));
        assertEquals("3", text(row(list, 1), R.id.txt_result));

        // Tapping the older entry closes the drawer and puts its formula and result back on the
        // display.
        row(list, 1).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals("1+2", text(main.findViewById(R.id.formula)));
        assertEquals("3", text(main.findViewById(R.id.result)));

        main.findViewById(R.id.iv_history).performClick();
        settle(drawer);
        main.findViewById(R.id.layout_delete_history).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_history_hint), text(dialog.findViewById(R.id.txt_title)));
        // Confirming empties the list, shows the no-history view and hides the drawer's title bar.
        dialog.findViewById(R.id.txt_ok).performClick();
        waitFor(() -> main.findViewById(R.id.txt_no_histroy).isShown());
        assertFalse(dialog.isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(main.findViewById(R.id.layout_drawer_titlebar).isShown());
    }

    @Test
    public void notificationOpensItsPages() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's start posts the notification when the setting is on, and cancels it when off.
        SPUtils.getInstance().put(SPConstant.IS_SHOW_NOTIFICATION, true);
        // Calling onCreate again reruns the application start, so the preference just set takes
        // effect.
        app.onCreate();
        Notification notification = shadowOf(manager).getNotification(3);
        // apply inflates the notification's RemoteViews into real views, so each button can be
        // clicked and the intent it starts can be read back.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.ll_calculator, R.id.ll_convert_currency, R.id.ll_convert_unit};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            views.findViewById(buttons[i]).performClick();
            opened[i] = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened[i].getComponent().getClassName());
        }
        Intent body = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification body asks for page 1.
        assertEquals(1, body.getIntExtra("notificationIndex", -1));

        // The unit button's intent opens page 3; each intent delivered later through newIntent
        // moves the running activity to its page.
        ActivityController<MainActivity> controller = start(opened[2]);
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());
        controller.newIntent(opened[1]);
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(controller.get().findViewById(R.id.iv_refresh_currency).isShown());
        controller.newIntent(opened[0]);
        idle();
        assertEquals(1, pager.getCurrentItem());
        // A page asked for while it is already current is consumed too: page 2 then shows its own buttons.
        controller.newIntent(opened[0]);
        // Swiping to the currency page proves that the repeated request did not pull the pager
        // back.
        swipeToCurrencyPage(controller.get());
        // A fresh activity started from the body's intent also lets the user swipe to page 2.
        swipeToCurrencyPage(start(body).get());

        SPUtils.getInstance().put(SPConstant.IS_SHOW_NOTIFICATION, false);
        app.onCreate();
        // With the setting off, the rerun start leaves no notification with id 3.
        assertNull(shadowOf(manager).getNotification(3));
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The currency page's toolbar has refresh and add, but neither math nor history. */
    private static void swipeToCurrencyPage(MainActivity main) {
        // Idling first lets any pending page request run before the swipe, so it cannot override
        // it.
        idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        assertTrue(main.findViewById(R.id.iv_refresh_currency).isShown() && main.findViewById(R.id.iv_add_currency).isShown());
        assertFalse(main.findViewById(R.id.iv_math).isShown() || main.findViewById(R.id.iv_history).isShown());
    }

    private static View page(MainActivity main, int index) {
        // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its
        // fragments; a page that was never created yields null and fails here.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that have been laid out have a view holder; any other position returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
            idle();
        }
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the drawer's slide to its end: the host draws no frames, which would drive it. */
    private static void settle(DrawerLayout drawer) {
        // Twenty 50 ms steps give one second of looper time. computeScroll is called at each step
        // to advance the drawer's slide, which drawing would otherwise drive.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Background work (the history query) finishes on another thread and posts its result. */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Up to 100 polls of 50 ms real time each, with the looper idled between them. The final
        // assert then fails if the condition never came true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapped unchecked so the helpers and tests need no throws clause.
            throw new RuntimeException(e);
        }
    }
}

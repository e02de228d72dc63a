/*
 * Robolectric tests that drive the launch chain twice: once as a fresh install and once as a later
 * run. Each test first runs Host.start and clears the preferences. The first test follows the
 * launcher through the splash delay, the single welcome page and on to the calculator page. It
 * also checks that a splash closed early opens nothing. The second test checks that a second
 * launch removes the shortcut and that Welcome is skipped once its Start button has been tapped.
 * The follow helper pops each started intent and builds the screen it names.
 */
package com.ralsalia.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.support.v4.view.ViewPager;

import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.activity.SplashActivity;
import com.ralsalia.calculator.activity.WelcomeActivity;
import com.ralsalia.calculator.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calculator → Splash → Welcome → MainActivity, and the home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // This must come before any activity is built, because it sets the system properties the
        // app reads and creates EIProvider.
        Host.start();
        // Preferences outlive one test method (SPUtils caches them): each test starts as a fresh install.
        SPUtils.getInstance().clear(true);
    }

    @Test
    public void startRunsThroughSplashAndWelcomeToCalculatorPage() {
        // setup() takes the activity through create, start and resume, so whatever the launcher
        // does on creation has already happened here.
        Activity launcher = Robolectric.buildActivity(Calculator.class).setup().get();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // On a fresh install exactly one shortcut is pinned, and it is labelled with the app name.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(launcher.getString(R.string.app_name),
                shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
        assertTrue(launcher.isFinishing());

        Activity splash = follow(launcher, SplashActivity.class);
        // The splash delay lies between 900 and 1000 ms of main-looper time: at 900 ms no next
        // screen has been started, and 100 ms more starts it and finishes the splash.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());

        Activity welcome = follow(splash, WelcomeActivity.class);
        // Welcome waits for the user and starts nothing on its own.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        assertTrue(welcome.isFinishing());

        Activity main = follow(welcome, MainActivity.class);
        // Welcome lands on pager index 1, the page whose calculator keyboard is shown.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.calculator_keyboard).isShown());

        // Back before the delay closes a splash, which then opens nothing.
        ActivityController<SplashActivity> early = Robolectric.buildActivity(SplashActivity.class).setup();
        early.get().onBackPressed();
        // The splash is torn down, then the looper runs a full second past the delay, so a pending
        // delayed start that survived would show up as a started activity.
        early.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(early.get()).getNextStartedActivity());
    }

    @Test
    public void laterRunsDeleteShortcutAndSkipWelcome() {
        // This first launch uses up the fresh-install state, so the launch below takes the
        // later-run path.
        Robolectric.buildActivity(Calculator.class).setup();
        Activity launcher = Robolectric.buildActivity(Calculator.class).setup().get();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the one sent by the second launch.
        Intent delete = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", delete.getAction());
        assertEquals(launcher.getString(R.string.app_name), delete.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        follow(launcher, SplashActivity.class);

        // One tap on Start is stored; a welcome built afterwards finishes during setup and never
        // gives its pager an adapter.
        Robolectric.buildActivity(WelcomeActivity.class).setup().get()
                .findViewById(R.id.btn_welcome_start).performClick();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        assertNull(((ViewPager) welcome.findViewById(R.id.welcome_viewpager)).getAdapter());
        follow(welcome, MainActivity.class);
    }

    /** Checks that from started the next screen and creates it as the system would. */
    private static Activity follow(Activity from, Class<? extends Activity> next) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // If nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The next screen is built with the received intent so that its extras reach it.
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}

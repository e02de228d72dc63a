/*
 * Runs as a Robolectric test and walks the app screen by screen. After each screen settles, it
 * prints the activity's class name and the visible texts in its view tree, and taps the welcome
 * start button if one is shown. It then follows the activity that screen started, until a screen
 * starts none.
 */
package com.ralsalia.calculator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the stand-in server of stubs/, points the app's settings at it, launches
 * the launcher activity and follows the app's own hand-overs, printing each screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.start();
        Activity activity = Robolectric.buildActivity(Calculator.class).setup().get();
        while (true) {
            // Runs main-looper tasks due within the next 2 s, so delayed hand-overs and text
            // updates happen before printing.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            View start = activity.findViewById(R.id.btn_welcome_start);
            if (start != null) {
                // Shows which button was tapped next to the screen's texts.
                System.out.println("   (tap: " + ((TextView) start).getText() + ")");
                start.performClick();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The walk ends at the first screen that starts no further activity; screens that keep
            // handing over would loop without end.
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void print(View view) {
        // Hidden views and views with no visible area are skipped together with their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only non-empty texts are printed, in depth-first order of the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

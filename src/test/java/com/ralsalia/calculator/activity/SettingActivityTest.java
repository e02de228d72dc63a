/*
 * Robolectric tests of SettingActivity. The first test follows the notification switch as it posts
 * and cancels notification 3, swaps the tip text, shows a toast and hides the new-feature dot. The
 * second checks the version line and the update and about links. Each test runs with EIProvider
 * created and the preferences cleared, so the switch starts off and the dot is shown.
 */
package com.ralsalia.calculator.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsadex.faext.AboutActivity;
import com.ralsadex.mibc.common.library.ei.EIProvider;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(EIProvider.class, "com.ralsalia.calculator.EIProvider");
        SPUtils.getInstance().clear(true);
    }

    @Test
    public void switchPostsAndCancelsTheNotification() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        CompoundButton toggle = settings.findViewById(R.id.sc_notification);
        assertFalse(toggle.isChecked());
        assertTrue(settings.findViewById(R.id.iv_dot).isShown());
        assertTip(settings, R.string.adding_quick_functions_to_system_toolbar);

        // Tapping the whole row toggles the switch too, not only the switch itself.
        settings.findViewById(R.id.rl_notification).performClick();
        assertTrue(toggle.isChecked());
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals(R.layout.view_notification, notification.contentView.getLayoutId());
        // The notification is ongoing, so the user cannot swipe it away while the setting is on.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTip(settings, R.string.pull_down_notification_bar_to_use);
        assertEquals(settings.getString(R.string.notification_toolbar_added), ShadowToast.getTextOfLatestToast());
        // Once the switch has been toggled, the dot stays hidden.
        assertFalse(settings.findViewById(R.id.iv_dot).isShown());

        toggle.performClick();
        assertNull(shadowOf(manager).getNotification(3));
        assertTip(settings, R.string.adding_quick_functions_to_system_toolbar);
        assertEquals(settings.getString(R.string.notification_toolbar_closed), ShadowToast.getTextOfLatestToast());

        // Opened again: the stored state shows, and the dot stays away after the first toggle.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The switch state is read back from the stored preference, so a new screen shows it off.
        assertFalse(((CompoundButton) settings.findViewById(R.id.sc_notification)).isChecked());
        assertFalse(settings.findViewById(R.id.iv_dot).isShown());
    }

    @Test
    public void versionUpdateAndAbout() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version shown must equal the package's versionName, which must not be empty.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        assertEquals(version, ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());

        // Update opens a VIEW intent on the store page for this package.
        settings.findViewById(R.id.ll_update).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralsalia.calculator", store.getDataString());

        settings.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertTip(Activity settings, int text) {
        assertEquals(settings.getString(text),
                ((TextView) settings.findViewById(R.id.tv_notification_tips)).getText().toString());
    }
}

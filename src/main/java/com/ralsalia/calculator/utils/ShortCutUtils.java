/*
 * Builds one launcher intent for the Calculator activity and uses it both to request a pinned
 * shortcut and to ask the launcher to remove one. Creation goes through ShortcutManagerCompat;
 * removal sends a broadcast carrying the same name and intent.
 */
package com.ralsalia.calculator.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.ralsalia.calculator.Calculator;

/**
 * Home-screen shortcut to the launcher activity. Creating asks the launcher to pin it (the
 * launcher's INSTALL_SHORTCUT broadcast before Android O); deleting sends the launcher's
 * UNINSTALL_SHORTCUT broadcast, which launchers from Android O on ignore.
 */
public class ShortCutUtils {

    /**
     * The launcher's action string for removal; it is spelled out here as a literal.
     */
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    public static void createShortCut(Activity activity, String name, int iconRes) {
        // Where the launcher cannot pin shortcuts the call returns without doing anything and
        // reports nothing.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return;
        }
        // The name serves as both the shortcut id and its label, so two shortcuts with the same
        // name share one id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(activity, iconRes))
                .setIntent(getLaunchIntent(activity))
                .build();
        // The null callback means the app is not told whether the user accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    public static void deleteShortCut(Activity activity, String name) {
        Intent intent = new Intent(ACTION_UNINSTALL_SHORTCUT);
        // The launcher matches the shortcut to remove by this name and intent, so both have to
        // equal what was used to create it.
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(activity));
        activity.sendBroadcast(intent);
    }

    private static Intent getLaunchIntent(Activity activity) {
        Intent intent = new Intent(activity, Calculator.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the same kind of intent that the launcher uses
        // to start the app.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }
}

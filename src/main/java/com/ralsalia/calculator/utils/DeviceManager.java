package com.ralsalia.calculator.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen measures for sizing the keypads.
 */
public class DeviceManager {

    /**
     * Share of the usable screen height given to a keypad.
     */
    private static final float KEYBOARD_RATIO = 0.6f;

    /**
     * Keypad height in pixels: KEYBOARD_RATIO of the screen height, less the status bar unless the
     * window is full screen. Returned as int because callers use it directly as a pixel size.
     */
    public static int getKeyboardHeight(Context context, boolean isFullScreen) {
        Resources resources = context.getResources();
        int height = resources.getDisplayMetrics().heightPixels;
        if (!isFullScreen) {
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                height -= resources.getDimensionPixelSize(id);
            }
        }
        return (int) (height * KEYBOARD_RATIO);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

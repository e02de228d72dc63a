/*
 * Application subclass that publishes itself as a static instance when its base context is
 * attached. In onCreate it configures NLog from the build's debug flag, then shows or cancels the
 * persistent notification according to a stored preference. Configuration changes ask
 * NotificationUtil to restart the notification.
 */
package com.ralsalia.calculator;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.NotificationUtil;
import com.ralsalia.calculator.utils.SPUtils;

public class CalculatorApplication extends Application {
    private static final String TAG = "CalculatorApplication";
    private static CalculatorApplication mInstance;

    public static CalculatorApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned here rather than in onCreate, so getInstance is already non-null before
        // onCreate runs; it returns null only before the framework attaches the context.
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // In this build BuildConfig.DEBUG is false, so NLog receives debug disabled along with the
        // verbose level.
        NLog.setDebug(BuildConfig.DEBUG, Log.VERBOSE);
        initNotification();
    }

    private void initNotification() {
        // Both calls use the same notification id, so cancel removes what notify posted.
        boolean isNotify = SPUtils.getInstance().getBoolean("is_show_notification");
        if (isNotify) {
            NotificationUtil.notify(NotificationUtil.NOTIFICATION_ID_BASE, this);
        } else {
            NotificationUtil.cancel(NotificationUtil.NOTIFICATION_ID_BASE, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NotificationUtil.restartNotification();
    }
}

package com.ralsalia.calculator.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that comes within the given milliseconds of the last one passed on.
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {

    private final long mInterval;
    private long mLastClickTime = -1;

    public OnNoDoubleClickListener(long interval) {
        mInterval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime < 0 || now - mLastClickTime >= mInterval) {
            mLastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View view);
}

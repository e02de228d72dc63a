/*
 * Writes one history entry on a background thread by passing its first two string arguments to
 * DBOperation.insertOrUpdateHistory. The context is held only weakly, so if it has been collected
 * the write is skipped.
 */
package com.ralsalia.calculator.data;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class InsertHistoryTask extends AsyncTask<String, Void, Void> {
    private WeakReference<Context> weakReference;

    InsertHistoryTask(Context context) {
        weakReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(String... history) {
        if (weakReference.get() != null) {
            DBOperation.getInstance(weakReference.get()).insertOrUpdateHistory(history[0], history[1]);
        }
        return null;
    }
}

/*
 * Loads History from DBOperation on a background thread using the application context. On the main
 * thread it then publishes the result under the "QueryHistory" key of the default
 * NotificationCenter.
 */
package com.ralsalia.calculator.data;

import android.os.AsyncTask;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.entity.History;
import com.ralsalia.calculator.utils.notification.NotificationCenter;

public class QueryHistoryTask extends AsyncTask<Void, Void, History> {
    /**
     * Forwarded unchanged to getHistory.
     */
    private boolean mIsStanderPoint;

    public QueryHistoryTask(boolean isStanderPoint) {
        mIsStanderPoint=isStanderPoint;
    }

    @Override
    protected History doInBackground(Void... params) {
        return DBOperation.getInstance(CalculatorApplication.getInstance().getApplicationContext()).getHistory(mIsStanderPoint);
    }

    @Override
    protected void onPostExecute(History history) {
        super.onPostExecute(history);
        NotificationCenter.defaultCenter().publish("QueryHistory", history);
    }
}

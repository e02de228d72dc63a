/*
 * Shows the record of a data-deletion request. If no submit time is stored, it reveals the
 * no-record view; otherwise it shows the submit time and tries to show a completion time. A
 * missing completion time is filled in one of two ways. When isCompleEnable allows, a background
 * thread checks the network and submits the request, and only on success posts back to the main
 * thread to store the current time and refresh the view. Otherwise, when isMustComple holds,
 * autoCompleTime records the time directly.
 */
package com.ralsadex.faext;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.faext.utils.NetworkUtils;
import com.ralsadex.faext.utils.UserDataCollectTimeControllder;

public class RecordActivity extends BaseActivity {

    /**
     * Filled by updataCompleData, which also shows or hides the layout around it.
     */
    private TextView mCompleText;
    /**
     * Last seen orientation; starts at -1, which no Configuration orientation constant uses.
     */
    private int mOrientation = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_proicy_record);

        initActionBar(getString(R.string.pps_records_title));
        mCompleText = (TextView) findViewById(R.id.comple_time);
        // A null result means no deletion request has been recorded, which selects the no-record
        // branch.
        String time = UserDataCollectTimeControllder.getDeleteData(this);
        if (time == null) {
            findViewById(R.id.no_record).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.record_content).setVisibility(View.VISIBLE);
            TextView submitTime = (TextView) findViewById(R.id.submit_time);
            submitTime.setText(time);
            String comple = UserDataCollectTimeControllder.getCompleData(this);
            if (comple != null) {
                updataCompleData();
            } else {
                if (UserDataCollectTimeControllder.isCompleEnable(this)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 2: no network, 1: submit failed, 0: submitted
                            int code = NetworkUtils.getNetworkStatus(RecordActivity.this).equals(NetworkUtils.NetworkStatus.NetworkNotReachable) ? 2
                                    : !NetworkUtils.submitRequest(RecordActivity.this, true) ? 1 : 0;
                            // Codes 1 and 2 leave the screen unchanged and no completion time is
                            // stored, so the submission runs again the next time this activity is
                            // created while isCompleEnable still holds.
                            if (code == 0) {
                                // The worker thread must not touch views, so saving and refreshing
                                // are posted to the main looper; saving first lets
                                // updataCompleData read the new time.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserDataCollectTimeControllder.saveCompleTime(RecordActivity.this, System.currentTimeMillis());
                                        updataCompleData();
                                    }
                                });
                            }
                        }
                    }, "data_collect_submit").start();
                } else if (UserDataCollectTimeControllder.isMustComple(this)) {
                    // Path without a network submission: the controller records the completion
                    // time itself, and the view is then refreshed from it.
                    UserDataCollectTimeControllder.autoCompleTime(this);
                    updataCompleData();
                }
            }
        }
    }

    /**
     * Re-reads the stored completion time rather than taking it as an argument, so it reflects
     * whatever the preceding save wrote; a null value hides the whole completion layout.
     */
    private void updataCompleData() {
        String time = UserDataCollectTimeControllder.getCompleData(this);
        View compleView = findViewById(R.id.comple_time_layout);
        if (time != null) {
            mCompleText.setText(time);
            compleView.setVisibility(View.VISIBLE);
        } else {
            compleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!TextUtils.equals("alcatel", "tcl")) {
            return;
        }
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            if (findViewById(R.id.no_record).getVisibility() == View.VISIBLE) {
                setTextViewMarginTop();
            }
        }
    }

    /**
     * Applies the pps_record_margin dimension as the top margin of the no-record text; the cast
     * requires that view's parent to be a LinearLayout.
     */
    private void setTextViewMarginTop() {
        View view = findViewById(R.id.tv_no_record);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.pps_record_margin);
        view.setLayoutParams(params);
    }

}

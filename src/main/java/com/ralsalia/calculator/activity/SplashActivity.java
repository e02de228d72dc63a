/*
 * Shows the splash layout for one second, then opens WelcomeActivity and closes itself. While
 * waiting it listens on the default NotificationCenter for the "main" topic, and an event on that
 * topic finishes it early without opening the welcome page. onDestroy undoes both the subscription
 * and the pending delay.
 */
package com.ralsalia.calculator.activity;

import android.os.Bundle;
import android.os.Handler;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;

public class SplashActivity extends BaseActivity {
    private static final int DELAY_1000 = 1000;

    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable runs
     * on that thread too.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }


    @Override
    protected void initUI(Bundle savedInstanceState) {
        NotificationCenter.defaultCenter().subscriber("main", topicSubscriber);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goWelcomePage();
            }
        }, DELAY_1000);
    }

    private void goWelcomePage() {
        // Drops anything still queued on this handler before leaving, so no second transfer can
        // start.
        handler.removeCallbacksAndMessages(null);
        transfer(WelcomeActivity.class, 0);
        finish();
    }


    TopicSubscriber<String> topicSubscriber = new TopicSubscriber<String>() {
        @Override
        public void onEvent(String topic, String object) {
            // Only the "main" topic closes the splash; the payload string is ignored.
            if ("main".equals(topic)) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The unsubscribe runs before super.onDestroy, so the default center no longer holds a
        // subscriber tied to this activity; a splash closed early drops its pending delay too.
        NotificationCenter.defaultCenter().unsubscribe("main", topicSubscriber);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

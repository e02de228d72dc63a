/*
 * Runs the settings screen: a switch that posts or cancels the quick-function notification, rows
 * that open the store page and the about page, the app version, and a dot on the notification row.
 * The switch state and two flags live in SPUtils. initUI restores the switch from
 * "is_show_notification", and onCheckedChanged acts on each change and saves both flags. updateDot
 * runs on each toggle and on every resume, and hides the dot once "is_first_notification" is set.
 */
package com.ralsalia.calculator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.faext.PrivacyPolicySDK;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.IntentUtils;
import com.ralsalia.calculator.utils.NotificationUtil;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.SystemUtils;
import com.ralsalia.calculator.utils.ToastUtils;
import com.ralsalia.calculator.view.SwitchButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout mRlNotification;
    private TextView mTvNotificationTips;
    private SwitchButton mSwitchButton;
    private ImageView ivDot;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mRlNotification = (RelativeLayout) findViewById(R.id.rl_notification);
        mTvNotificationTips = (TextView) findViewById(R.id.tv_notification_tips);
        mSwitchButton = (SwitchButton) findViewById(R.id.sc_notification);
        mRlNotification.setOnClickListener(this);
        boolean isShowNotification = SPUtils.getInstance().getBoolean("is_show_notification");
        // The saved state is applied before the listener is attached below, so restoring it cannot
        // post a notification, show a toast or rewrite the saved flags.
        mSwitchButton.setCheckedImmediately(isShowNotification);
        mTvNotificationTips.setText(isShowNotification ? R.string.pull_down_notification_bar_to_use : R.string.adding_quick_functions_to_system_toolbar);
        mSwitchButton.setOnCheckedChangeListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);

        TextView txtVersion = (TextView) findViewById(R.id.txt_version);
        String version = DeviceUtil.getAppVersionName(getApplicationContext());
        txtVersion.setText(version);

        ivDot = (ImageView) findViewById(R.id.iv_dot);
    }

    @Override
    protected boolean isStandToolBar() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onClick(View v) {
        // Tapping the notification row clicks the switch, so the row and the switch reach
        // onCheckedChanged the same way. The update row opens the store page, and the about row
        // passes the country from SystemUtils to the about page.
        switch (v.getId()) {
            case R.id.rl_notification:
                mSwitchButton.performClick();
                break;
            case R.id.ll_update:
                IntentUtils.goGooglePlay(this);
                break;
            case R.id.ll_about:
                String country = SystemUtils.getCountry(this);
                PrivacyPolicySDK.getInstance().openAbout(this, country);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The same id is used to post and to cancel, so cancel removes exactly the
            // notification posted here.
            NotificationUtil.notify(NotificationUtil.NOTIFICATION_ID_BASE, this);
        } else {
            NotificationUtil.cancel(NotificationUtil.NOTIFICATION_ID_BASE, this);
        }
        // Saving the state here keeps initUI in step on the next launch. The second flag is set on
        // every change, on or off, and that is what clears the dot.
        SPUtils.getInstance().put("is_show_notification", isChecked);
        SPUtils.getInstance().put("is_first_notification", true);

        mTvNotificationTips.setText(isChecked ? R.string.pull_down_notification_bar_to_use : R.string.adding_quick_functions_to_system_toolbar);

        ToastUtils.makeText(isChecked ? R.string.notification_toolbar_added : R.string.notification_toolbar_closed);

        updateDot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each resume so the dot matches the stored flag when the screen comes back.
        updateDot();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the exit uses this slide pair instead of the
        // default transition.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    // The dot stays visible until the notification switch has been touched once
    private void updateDot() {
        boolean isFirstNotification = SPUtils.getInstance().getBoolean("is_first_notification");
        ivDot.setVisibility(isFirstNotification ? View.GONE : View.VISIBLE);
    }
}

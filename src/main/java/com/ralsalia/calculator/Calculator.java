/*
 * On every resume, reads a stored flag keyed by a name from SPConstant. When the flag is unset, it
 * creates the home-screen shortcut and sets the flag. Otherwise it deletes the shortcut. Either
 * way it then starts SplashActivity and finishes. The title bar is removed before any content view
 * is set.
 */
package com.ralsalia.calculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ralsalia.calculator.activity.BaseActivity;
import com.ralsalia.calculator.activity.SplashActivity;
import com.ralsalia.calculator.utils.SPConstant;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.ShortCutUtils;

/**
 * Launcher entry that manages the home-screen shortcut and forwards to the splash screen.
 */
public class Calculator extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
    }

    @Override
    protected void beforeSetContentView(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context ctx = getApplicationContext();
        String name = SPConstant.getShortCutName(ctx);
        // The flag is set only in the create branch and never cleared here, so every resume after
        // the first takes the delete branch.
        if (!SPUtils.getInstance().getBoolean(name)) {
            ShortCutUtils.createShortCut(this, getString(R.string.app_name),
                    R.mipmap.ic_launcher_calculator);

            SPUtils.getInstance().put(name, true);
        } else {
            ShortCutUtils.deleteShortCut(this, getString(R.string.app_name));
        }
        jumpTo(SplashActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * finish after startActivity removes this activity from the back stack, so pressing back from
     * the splash screen does not return here.
     */
    private void jumpTo(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Gives every activity the same startup order in onCreate. It requests the action-mode overlay
 * window feature, runs the beforeSetContentView hook, inflates the subclass's layout, turns an
 * optional toolbar into the support action bar, and then calls initUI. Subclasses must supply
 * getLayoutId and initUI, and may override getPageTitle, isStandToolBar and beforeSetContentView.
 * The transfer overloads start another activity for a result and only log any exception instead of
 * passing it on.
 */
package com.ralsalia.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.log.NLog;

import java.io.Serializable;

public abstract class BaseActivity extends AppCompatActivity {
    private final static String TAG = "BaseActivity";
    protected Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; asking for one after the
        // content is set throws.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        beforeSetContentView(savedInstanceState);
        // A layout id of 0 skips inflation, toolbar setup and initUI, so such a subclass has to
        // build its UI in beforeSetContentView.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            // The layout need not contain a view with id toolbar; when it is missing, the action
            // bar is left as is and initUI still runs.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getPageTitle());
                setSupportActionBar(toolbar);

                ActionBar supportActionBar = getSupportActionBar();

                if (supportActionBar != null) {
                    // When the up arrow is shown, its click goes through onBackPressed, so any
                    // subclass override of onBackPressed also runs for the arrow.
                    if (isStandToolBar()) {
                        supportActionBar.setDisplayHomeAsUpEnabled(true);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                    } else {
                        supportActionBar.setDisplayHomeAsUpEnabled(false);
                    }
                    supportActionBar.setDisplayShowTitleEnabled(true);
                }
            }
            initUI(savedInstanceState);
        }
    }

    /**
     * EditText is itself a TextView, so the second check would also catch it; a null or any other
     * view gives an empty string.
     */
    protected String getStringByUI(final View v) {
        if (v instanceof EditText) {
            return ((EditText) v).getText().toString();
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        return "";
    }

    /**
     * 两个参数
     *
     * @param clz
     * @param requestCode
     */
    public void transfer(Class<?> clz, int requestCode) {
        // Any exception, such as ActivityNotFoundException for an undeclared activity, is only
        // logged under "transfer", and the call returns normally.
        try {
            Intent intent = new Intent(this, clz);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            NLog.e("transfer", e.toString());
        }
    }

    /**
     * Always uses request code 0, so onActivityResult sees 0 for activities started this way.
     */
    public void transfer(Class<?> clz, String key, String value) {
        try {
            Intent intent = new Intent(this, clz);
            intent.putExtra(key, value);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            NLog.e("transfer", e.toString());
        }
    }
    public void transfer(Class<?> clz, Bundle bundle, int requestCode) {
        try {
            Intent intent = new Intent(this, clz);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            NLog.e("transfer", e.toString());
        }
    }

    /**
     * A String argument binds to the String overload above, because Java picks the more specific
     * parameter type; this one gets other Serializable values.
     */
    public void transfer(Class<?> clz, String key, Serializable value) {
        try {
            Intent intent = new Intent(this, clz);
            intent.putExtra(key, value);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            NLog.e("transfer", e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //设置当前UI的base
    protected abstract int getLayoutId();

    // 设置页面标题.
    protected String getPageTitle() {
        // The default empty title shows nothing on the toolbar until a subclass overrides it.
        return "";
    }

    /**
     * Defaults to no up arrow; see onCreate for what true enables.
     */
    protected boolean isStandToolBar() {
        return false;
    }

    /**
     * Runs after the window feature request and before inflation, and gets the same saved-state
     * bundle as onCreate.
     */
    protected void beforeSetContentView(Bundle savedInstanceState) {
    }

    //初始化当前UI布局,控件和数据
    protected abstract void initUI(Bundle savedInstanceState);
}

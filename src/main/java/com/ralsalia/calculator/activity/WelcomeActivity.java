package com.ralsalia.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.adapter.MainPagerAdapter;
import com.ralsalia.calculator.fragment.WelcomeFragmentCurrency;
import com.ralsalia.calculator.utils.SPConstant;
import com.ralsalia.calculator.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by SplashActivity. The first run shows the welcome page until its start button is tapped;
 * later runs go straight on to MainActivity.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The flag is set once the welcome page has been passed.
        if (SPUtils.getInstance().getBoolean(SPConstant.IS_FIRST_RUN)) {
            goMainPage();
            return;
        }
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new WelcomeFragmentCurrency());
        ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        findViewById(R.id.btn_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.getInstance().put(SPConstant.IS_FIRST_RUN, true);
                goMainPage();
            }
        });
    }

    private void goMainPage() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

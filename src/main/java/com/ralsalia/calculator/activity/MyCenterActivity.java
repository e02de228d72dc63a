/*
 * Shows MyCenterFragment on its own screen with isInActivity set. When an index is picked, the
 * activity returns it as the "index" extra with RESULT_OK and closes, and MainActivity then moves
 * its pager to that page. Every finish is followed by a fade transition.
 */
package com.ralsalia.calculator.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.fragment.MyCenterFragment;
import com.ralsalia.calculator.listener.OnIndexSelectListener;

public class MyCenterActivity extends BaseActivity {

    @Override
    protected void initUI(Bundle savedInstanceState) {
        MyCenterFragment fragment = new MyCenterFragment();
        Bundle args = new Bundle();
        args.putBoolean("isHidden", false);
        args.putBoolean("isInActivity", true);
        fragment.setArguments(args);
        fragment.setOnIndexListener(new OnIndexSelectListener() {
            @Override
            public void onSelect(int index) {
                Intent data = new Intent();
                data.putExtra("index", index);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // commitAllowingStateLoss lets the commit go ahead even after the activity state has been
        // saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_center;
    }
}

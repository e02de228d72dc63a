package com.ralsalia.calculator.fragment;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.ralsalia.calculator.activity.BaseActivity;

public class BaseDialogFragment extends DialogFragment {

    public BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in BaseFragment, mActivity stays null when the host is not a BaseActivity.
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }
}

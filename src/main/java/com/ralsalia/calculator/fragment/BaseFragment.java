/*
 * Fragment base class that keeps a typed reference to its host activity and offers a helper to
 * start another activity for a result.
 */
package com.ralsalia.calculator.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralsalia.calculator.activity.BaseActivity;
import com.ralsalia.calculator.log.NLog;

public class BaseFragment extends Fragment {

    public BaseActivity mActivity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null when the host is not a BaseActivity.
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }


    public void transfer(Class<?> cls, Bundle bundle, int requestCode) {
        // Any exception while building or starting the intent is logged and swallowed, so callers
        // get no error signal.
        try {
            Intent intent = new Intent(this.getActivity(), cls);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            NLog.e("transfer", e.toString());
        }

    }

}

/*
 * Shows a welcome page whose image grows from nothing to full size over 600 ms each time the page
 * becomes visible to the user, and is hidden with its animation cancelled when the page stops
 * being visible. setUserVisibleHint drives both methods. Since it can be called before
 * onCreateView has found the image, both skip their work while the image is null.
 */
package com.ralsalia.calculator.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ralsalia.calculator.R;

public class WelcomeFragmentCurrency extends Fragment {

    private ImageView aniImageView;
    private ScaleAnimation scaleAnimation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_currency, container,false);
        aniImageView = (ImageView) view.findViewById(R.id.currency_ani_imageview);
        return view;
    }

    public void initAnimation() {
        if(aniImageView == null){
            return;
        }
        if(aniImageView.getVisibility() == View.GONE){
            aniImageView.setVisibility(View.VISIBLE);
        }
        // Scales both axes from 0 to 1, pivoting at 62% of the image's width and 46% of its
        // height.
        scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.62f, Animation.RELATIVE_TO_SELF, 0.46f);
        scaleAnimation.setDuration(600);
        aniImageView.startAnimation(scaleAnimation);
    }

    public void cancelAnimation() {
        if (aniImageView != null) {
            // Hiding the image here is why initAnimation first makes it visible again before the
            // next run.
            aniImageView.setVisibility(View.GONE);
            if(scaleAnimation != null){
                scaleAnimation.cancel();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            initAnimation();
        }else {
            cancelAnimation();
        }
    }
}

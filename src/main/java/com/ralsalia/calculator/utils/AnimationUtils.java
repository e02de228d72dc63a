/*
 * Runs two kinds of view animation: a colour reveal drawn in the window's decor overlay, and
 * vertical slides of a view by its own height. reveal lays a temporary coloured view over the
 * target's on-screen rectangle, plays a circular reveal and then a fade in sequence, and takes the
 * temporary view away when the whole set ends. Both slide directions share one helper that first
 * cancels any running animation on the view.
 */
package com.ralsalia.calculator.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroupOverlay;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /**
     * Length in milliseconds of both the up and the down slide.
     */
    private static final long SLIDE_DURATION = 300;

    /**
     * Spreads a circle of the colour from the bottom end corner over the view, then fades it out.
     * The listener follows the spreading circle: its end comes when the view is fully covered.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void reveal(Activity activity, View view, int colorRes, Animator.AnimatorListener listener) {
        // The overlay draws above every view of the window without taking part in layout, so the
        // coloured view needs no parent and moves no other view.
        final ViewGroupOverlay overlay = (ViewGroupOverlay) activity.getWindow().getDecorView().getOverlay();
        Rect rect = new Rect();
        // The global visible rect is in window coordinates, which match the decor view's overlay;
        // for a partly hidden view it holds only the visible part.
        view.getGlobalVisibleRect(rect);

        final View revealView = new View(activity);
        revealView.setLeft(rect.left);
        revealView.setTop(rect.top);
        revealView.setRight(rect.right);
        revealView.setBottom(rect.bottom);
        revealView.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        overlay.add(revealView);

        // The circle starts at the bottom corner on the trailing side: x is the width in
        // left-to-right layouts and 0 in right-to-left ones, and y is the height.
        int centerX = DeviceUtil.isRtl(activity) ? 0 : rect.width();
        int centerY = rect.height();
        // The radius is the diagonal, so a circle from one corner reaches the opposite one; a 300
        // by 400 rect gives 500.
        float radius = (float) Math.hypot(rect.width(), rect.height());
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(revealView, centerX, centerY, 0.0f, radius);
        revealAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_longAnimTime));
        if (listener != null) {
            revealAnimator.addListener(listener);
        }

        Animator alphaAnimator = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0.0f);
        alphaAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));

        AnimatorSet animatorSet = new AnimatorSet();
        // The fade begins only after the reveal ends, so the colour fully covers the view before
        // it thins out.
        animatorSet.play(revealAnimator).before(alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the temporary view after the fade leaves the overlay as it was before
                // the call.
                overlay.remove(revealView);
            }
        });
        animatorSet.start();
    }

    /**
     * Slides the view up from below its place into it.
     */
    public static void slideToUp(View view, Animation.AnimationListener listener) {
        slide(view, 1.0f, 0.0f, listener);
    }

    /**
     * Slides the view down out of its place.
     */
    public static void slideToDown(View view, Animation.AnimationListener listener) {
        slide(view, 0.0f, 1.0f, listener);
    }

    private static void slide(View view, float fromY, float toY, Animation.AnimationListener listener) {
        // Only Y moves, in multiples of the view's own height: 1.0 is one full height below its
        // place and 0.0 is its place.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_DURATION);
        animation.setAnimationListener(listener);
        // Clearing first stops a running slide, so the new one starts from its own from value.
        view.clearAnimation();
        view.startAnimation(animation);
    }
}

package com.ralsalia.calculator.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.ralsalia.calculator.R;

/**
 * On/off switch: a rounded track, green when checked and gray when not, with a white thumb that
 * slides to the right when checked. A click toggles it.
 */
public class SwitchButton extends CompoundButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    /**
     * Thumb position, 0 at the left (off) to 1 at the right (on).
     */
    private float mProgress;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        mProgress = isChecked() ? 1f : 0f;
    }

    /**
     * Sets the state and moves the thumb there at once, without the slide.
     */
    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Called from the super constructor before the fields exist.
        if (mPaint == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, checked ? 1f : 0f).setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(getResources().getColor(isChecked() ? R.color.green_00b46c : R.color.black_txt_light));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = h / 10;
        float cx = left + radius + (w - h) * mProgress;
        mPaint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}

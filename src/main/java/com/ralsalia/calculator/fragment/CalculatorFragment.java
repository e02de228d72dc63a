/*
 * Android fragment that shows a calculator's formula and result views and drives them from a
 * CalculatorKeyBoard view. onCreateView calls initView, which hands the views to the keyboard and
 * registers callbacks, and then loadData, which registers listeners on the hosting activity. That
 * activity must be a MainActivity, or the casts throw ClassCastException. The keyboard reports
 * live results, errors and clears, and the fragment turns them into text, colour changes and
 * reveal or move animations. On a final result it saves the formula and result to history, then
 * animates the result into the formula's place.
 */
package com.ralsalia.calculator.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.HistoryItem;
import com.ralsalia.calculator.listener.CalculatorCallBacks;
import com.ralsalia.calculator.utils.AnimationUtils;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.DeviceManager;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.view.CalculatorEditCursorText;
import com.ralsalia.calculator.view.CalculatorKeyBoard;
import com.ralsalia.calculator.view.CalculatorTextView;

public class CalculatorFragment extends BaseFragment {

    private static final String TAG = "CalculatorFragment";
    /**
     * Read again on every onCreateView and passed to StringUtils.convertPoint whenever a final
     * result is shown.
     */
    private boolean mIsStandPoint = true;
    private CalculatorTextView mResultEditText;
    private CalculatorEditCursorText mFormulaEditText;
    private FrameLayout displayView ;
    private static boolean inv = false;
    private CalculatorKeyBoard calculatorKeyBoard;
    /**
     * Set false only when the fragment becomes visible to the user, and set back to true by
     * onStop, or by onResume while visible.
     */
    boolean isLoading = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before inflating, so a recreated view uses the current value.
        mIsStandPoint = StringUtils.isStandPoint();
        View view = inflater.inflate(R.layout.fragment_calculator_main, container, false);
        // initView must run first, because loadData dereferences mFormulaEditText, which initView
        // assigns.
        initView(view);
        loadData();
        return view;
    }

    private void loadData() {
        // Tapping the formula brings the cursor back, since closeCopy and the clear animation hide
        // it.
        mFormulaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFormulaEditText.requestFocus();
                mFormulaEditText.setCursorVisible(true);
            }
        });
        ((MainActivity) mActivity).setOnHistoryListener(new MainActivity.onHistoryListener() {
            @Override
            public void onClickHistory() {
                // Opening history hides the cursor and closes any copy state on both views.
                closeCopy();
            }
        });
        ((MainActivity) mActivity).setOnHistoryCloseListener(new MainActivity.onHistoryCloseListener() {
            @Override
            public void onClose() {
                if ( mFormulaEditText != null ) {
                    mFormulaEditText.setCursorVisible(true);
                }
            }
        });

        ((MainActivity) mActivity).setOnHistoryItemClickListener(new MainActivity.onHistoryItemClickListener() {
            @Override
            public void onHistoryClick(HistoryItem historyItem, int position) {
                // The stored formula and result strings go straight into the two views.
                mFormulaEditText.setText(historyItem.formula);
                mResultEditText.setText(historyItem.result);
            }
        });
    }

    /**
     * Each view is null-checked, so nothing happens for a view that initView has not yet bound.
     */
    private void closeCopy() {
        if (mFormulaEditText != null) {
            mFormulaEditText.setCursorVisible(false);
            mFormulaEditText.closeCopy();
        }
        if (mResultEditText != null) {
            mResultEditText.closeCopy();
        }
    }

    private void initView(View view) {
        displayView = (FrameLayout) view.findViewById(R.id.layout_display);
        mFormulaEditText = (CalculatorEditCursorText) view.findViewById(R.id.formula);
        mResultEditText = (CalculatorTextView) view.findViewById(R.id.result);
        FrameLayout layoutRadDeg = (FrameLayout) view.findViewById(R.id.layout_rag_deg);
        TextView tvRad = (TextView) view.findViewById(R.id.tv_rad);
        calculatorKeyBoard = (CalculatorKeyBoard) view.findViewById(R.id.calculator_keyboard);
        calculatorKeyBoard.setLayoutRadDeg(layoutRadDeg);
        calculatorKeyBoard.setFormulaEditText(mFormulaEditText);
        calculatorKeyBoard.setTvRad(tvRad);
        calculatorKeyBoard.setIsMath(false,false);
        calculatorKeyBoard.setCalculatorCallBacks(new CalculatorCallBacks() {
            @Override
            public void onResult(Constant.CalculatorState state, String formulaString, String resultString) {
                // Keyboard events that arrive while the fragment is hidden or the activity is
                // finishing are dropped, so no display update or history save happens then.
                if ( !isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                    CalculatorFragment.this.onResult(state, formulaString, resultString);
                }
            }

            @Override
            public void onError(int errorResourceId) {
                if ( !isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) mActivity).setOnClickScreenListener(null);
                    CalculatorFragment.this.onErrors(errorResourceId);
                }
            }

            @Override
            public void onClear() {
                if ( !isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) mActivity).setOnClickScreenListener(null);
                    CalculatorFragment.this.onClear();
                }
            }
        });
        calculatorKeyBoard.setKeyBoardHeight(DeviceManager.getKeyboardHeight(getActivity(),false));
    }

    public CalculatorKeyBoard getCalculatorKeyBoard() {
        return calculatorKeyBoard;
    }

    /**
     * When the formula is already empty this returns at once, so no reveal plays for an empty
     * display.
     */
    private void onClear() {
        if (TextUtils.isEmpty(mFormulaEditText.getText())) {
            return;
        }

        // On Lollipop and later a green reveal covers the display, and the text is cleared only
        // when it ends, with the cursor hidden while it runs. Older versions clear at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AnimationUtils.reveal(mActivity, displayView, R.color.green_00b46c, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if ( mFormulaEditText != null ) {
                        mFormulaEditText.setCursorVisible(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormulaEditText.getEditableText().clear();
                    mResultEditText.setText("");
                    if ( mFormulaEditText != null ) {
                        mFormulaEditText.setCursorVisible(true);
                    }
                }
            });
        } else {
            mFormulaEditText.getEditableText().clear();
            mResultEditText.setText("");
        }
    }

    /**
     * Both views turn pink while the keyboard state is ERROR, and go back to the standard colours
     * otherwise. getResources throws IllegalStateException when the fragment is detached; any
     * exception here is printed and swallowed.
     */
    private void switchTextColor(){
        try {
            if(calculatorKeyBoard!=null&&calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.ERROR){
                int color = getResources().getColor(R.color.pink_red);
                mFormulaEditText.setTextColor(color);
                mResultEditText.setTextColor(color);
            }else{
                mFormulaEditText.setTextColor(getResources().getColor(R.color.black_txt));
                mResultEditText.setTextColor(getResources().getColor(R.color.black_txt_light));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * While the keyboard is still in INPUT state, an error only blanks the result line, so partial
     * input shows no message.
     */
    private void onErrors(final int errorResourceId) {
        try {
            if(calculatorKeyBoard!=null&&calculatorKeyBoard.getCurrentState() == Constant.CalculatorState.INPUT){
                mResultEditText.setText("");
                return;
            }
            // Both views turn pink at once, before the reveal starts.
            int color = getResources().getColor(R.color.pink_red);
            mFormulaEditText.setTextColor(color);
            mResultEditText.setTextColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimationUtils.reveal(mActivity, displayView, R.color.pink_red, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mResultEditText.setText(errorResourceId);
                        // This resets the colours from the keyboard's current state, so they stay
                        // pink only if that state is ERROR.
                        switchTextColor();
                    }
                });
            } else {
                mResultEditText.setText(errorResourceId);
                switchTextColor();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onResult(Constant.CalculatorState state, String formula, final String result) {
        switchTextColor();
        // Any state other than RESULT is a live preview shown in the result line without
        // animation. Only RESULT saves history and runs the animation below.
        if (state != Constant.CalculatorState.RESULT) {
            mResultEditText.setText(result);
            return;
        } else {
            DBOperation.getInstance(getContext()).saveHistory(formula,result);
        }
        final String commaResult = StringUtils.getCommaString(result);
        //计算需要缩放的比例
        float widthRatio = mFormulaEditText.getVariableTextSize(commaResult) / mResultEditText.getTextSize();
        // The default pivot is the view's centre. Scaling by r moves the bottom-right text corner
        // away from the centre by (r-1) times half the width or height, minus padding. Translating
        // by (1-r) times that distance keeps the corner fixed. Example: width 400, right padding
        // 20 gives 180; r=2 gives targetX=-180, which undoes the corner's 180px shift to the
        // right.
        float targetHRatio = mResultEditText.getWidth() / 2.0F - mResultEditText.getPaddingRight();
        float targetVRatio = mResultEditText.getHeight() / 2.0F - mResultEditText.getPaddingBottom();
        float targetX = (1.0F - widthRatio) * targetHRatio;
        // This is the vertical distance from the result's bottom to the formula's bottom, adjusted
        // by their bottom-padding difference. Adding it lands the scaled result where the
        // formula's text sits.
        float heightY = mFormulaEditText.getBottom() - mResultEditText.getBottom() + (mResultEditText.getPaddingBottom() - mFormulaEditText.getPaddingBottom());
        float targetY = (1.0F - widthRatio) * targetVRatio + heightY;
        // The formula moves up by its own bottom, which puts its bottom edge at the parent's top,
        // out of view.
        float formulaHeightY = -(mFormulaEditText.getBottom());

        // The result's colour fades to the formula's colour. The original is kept so it can be
        // restored at the end.
        final int resultTextColor = mResultEditText.getCurrentTextColor();
        final int formulaTextColor = mFormulaEditText.getCurrentTextColor();
        ValueAnimator textColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), resultTextColor, formulaTextColor);
        textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mResultEditText.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(textColorAnim,
                ObjectAnimator.ofFloat(mResultEditText, View.SCALE_X, widthRatio),
                ObjectAnimator.ofFloat(mResultEditText, View.SCALE_Y, widthRatio),
                ObjectAnimator.ofFloat(mResultEditText, View.TRANSLATION_X, targetX),
                ObjectAnimator.ofFloat(mResultEditText, View.TRANSLATION_Y, targetY),
                ObjectAnimator.ofFloat(mFormulaEditText, View.TRANSLATION_Y, formulaHeightY)
        );
        // All six animators share the platform's long animation duration.
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The result view shows the formatted value during the move, converted with
                // mIsStandPoint.
                mResultEditText.setText(StringUtils.convertPoint(commaResult, mIsStandPoint));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset all of the values modified during the animation.
                mResultEditText.setTextColor(resultTextColor);
                // Without these resets the next result would start from the scaled and shifted
                // position.
                mResultEditText.setScaleX(1.0F);
                mResultEditText.setScaleY(1.0F);
                mResultEditText.setTranslationX(0.0F);
                mResultEditText.setTranslationY(0.0F);
                mFormulaEditText.setTranslationY(0.0F);
                // Finally update the formula to use the current result.
                mResultEditText.setText("");
                // With the views back at their layout positions, the formula now holds the result,
                // so the animated text appears to have settled in the formula line.
                mFormulaEditText.setText(StringUtils.convertPoint(commaResult, mIsStandPoint));

            }
        });
        animatorSet.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copy state is closed whenever the fragment pauses.
        closeCopy();
    }

    @Override
    public void onStop() {
        super.onStop();
        isLoading = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible the formula takes focus with a visible cursor, and both views get
        // the selection highlight colour.
        if ( isVisibleToUser ) {
            if (mFormulaEditText != null) {
                mFormulaEditText.requestFocus();
                mFormulaEditText.setCursorVisible(true);
                mFormulaEditText.setHighlightColor(getResources().getColor(R.color.select_high_light));
            }
            if (mResultEditText != null) {
                mResultEditText.setHighlightColor(getResources().getColor(R.color.select_high_light));
            }
            isLoading = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only sets isLoading to true after a visible resume; nothing else happens.
        if ( getUserVisibleHint() && !isLoading) {
            isLoading = true;
        }
    }

    public boolean getStanderPoint(){
        // This returns the value read during the last onCreateView.
        return mIsStandPoint;
    }

    public void setIsMath(boolean inv){
        if(calculatorKeyBoard!=null){
            // The second argument is true here, unlike the false passed during initView. Before
            // the view exists the call does nothing.
            calculatorKeyBoard.setIsMath(inv,true);
        }

    }

    public Constant.CalculatorState getCurrentState() {
        if(calculatorKeyBoard != null) {
            return calculatorKeyBoard.getCurrentState();
        }
        // Callers get null until the keyboard view has been created.
        return null;
    }
}

package com.ralsalia.calculator.listener;

import com.ralsalia.calculator.utils.Constant;

/**
 * Reports of CalculatorKeyBoard.
 */
public interface CalculatorCallBacks {
    /**
     * A preview (any state but RESULT) or the final result after "=".
     */
    void onResult(Constant.CalculatorState state, String formula, String result);

    /**
     * errorResourceId is the string resource of the error text.
     */
    void onError(int errorResourceId);

    void onClear();
}

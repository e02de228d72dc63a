package com.ralsalia.calculator.listener;

import com.ralsalia.calculator.utils.Constant;

/**
 * Reports of CalculatorLiteKeyBoard.
 */
public interface CalculatorLiteCallBacks {
    void onResult(Constant.CalculatorState state, String formula, String result);

    /**
     * errorResourceId is the string resource of the error text.
     */
    void onError(int errorResourceId);

    /**
     * The number confirmed with OK, in plain form.
     */
    void onConfirm(String result);
}

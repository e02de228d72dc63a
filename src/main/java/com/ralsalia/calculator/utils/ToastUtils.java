/*
 * Shows short toasts through the CalculatorApplication instance, so callers need no context of
 * their own, whether they pass a string resource or plain text.
 */
package com.ralsalia.calculator.utils;

import android.widget.Toast;

import com.ralsalia.calculator.CalculatorApplication;

/**
 * Short toasts shown through the application context.
 */
public class ToastUtils {

    public static void makeText(int resId) {
        Toast.makeText(CalculatorApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(String text) {
        Toast.makeText(CalculatorApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}

package com.ralsalia.calculator.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "0";
        }
        try {
            // For example, "2.345" becomes "2.35" and "1" becomes "1.00". Unparsable input gives
            // "0".
            return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static double toDouble(String s) {
        double d = 0.0;
        try {
            // Null or unparsable input prints the stack trace and leaves d at 0.0.
            d = Double.valueOf(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }

    public static boolean isNumberTwoDot(String s, int len) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // 非负实数，最多 len 位小数
        String regex = "^(([1-9]{1}\\d*)|([0]{1}))(" + Pattern.quote(StringUtils.getCurrentPoint()) + "(\\d){0," + len + "})?$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        // Returns true when s does not match; with len 2 and a "." locale, "1.234" and "01" give
        // true while "1.23" gives false, and empty input already returned false.
        return !m.matches();
    }
}

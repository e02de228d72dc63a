/*
 * Turns calculator number and expression strings into display form. getCommaString splits the text
 * into digit runs and other characters, groups integer runs in threes with spaces through
 * formatNumber, and leaves digits after '.' or ',' as fraction digits. convertPoint then swaps the
 * separator to match the locale found by isStandPoint. expandE writes an "e" exponent out as a
 * plain decimal. The smaller helpers strip trailing zeros, detect a leading minus, turn 2 and 3
 * into superscripts, remove spaces and fill in defaults.
 */
package com.ralsalia.calculator.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.calculator.log.NLog;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
    private static final String TAG = "StringUtils";

    /*
    * 格式化数字显示的逗号
    * */
    public static String getCommaString(String ops) {
        boolean hasSeparator = false;
        String resultString = null;
        if (ops == null) {
            return null;
        }

        // Strings under 4 characters are returned unchanged, for example "999", because they need
        // no group separator.
        if (ops.length() < 4) {
            return ops;
        }

        // Existing grouping spaces are removed first, so regrouping does not add a second space.
        String opsNoSpace = ops.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        int position = 0;
        for (int i = 0; i < opsNoSpace.length(); i++) {
            try {
                // Each non-digit closes the digit run from position to i, and the character itself
                // is copied through; for example "1234+5678" becomes "1 234+5 678".
                if (!Character.isDigit(opsNoSpace.charAt(i))) {
                    if ((i - position) > 0) {
                        String result = opsNoSpace.substring(position, i);
                        // A run that follows '.' or ',' is a fraction and stays ungrouped, so
                        // "1234.5678" becomes "1 234.5678".
                        if ((position > 0 && opsNoSpace.charAt(position - 1) == '.') || (position > 0 && opsNoSpace.charAt(position - 1) == ',')) {
                            sb.append(result);
                        } else {
                            sb.append(formatNumber(result));
                        }
                    }
                    hasSeparator = true;
                    sb.append(opsNoSpace.charAt(i));
                    position = i + 1;
                }
            } catch (IndexOutOfBoundsException e) {
                NLog.e(TAG, "getCommaString: IndexOutOfBoundsException");
            }
        }
        // Appends the last digit run after the final non-digit, using the same fraction rule.
        if (hasSeparator && position < opsNoSpace.length()) {
            try {
                String result = opsNoSpace.substring(position, opsNoSpace.length());
                if ((position > 0 && opsNoSpace.charAt(position - 1) == '.') || (position > 0 && opsNoSpace.charAt(position - 1) == ',')) {
                    sb.append(result);
                } else {
                    sb.append(formatNumber(result));
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "getCommaString: IndexOutOfBoundsException");
            }
        }
        // Text made only of digits is grouped as a single number.
        if (!hasSeparator) {
            Log.i(TAG, "has no SpecialChar");
            sb.append(formatNumber(opsNoSpace));
        }

        // If nothing was built, for example from "    ", which is all spaces, the original ops is
        // returned.
        if (!TextUtils.isEmpty(sb.toString())) {
            resultString = sb.toString();
        } else {
            resultString = ops;
        }
        return resultString;
    }


    public static String convertPointStringBySystem(String pointString) {
        // With a comma-decimal locale, "1234.5" becomes "1 234.5" and then "1 234,5".
        return convertPoint(getCommaString(pointString), isStandPoint());
    }


    public static String convertNumberToMoney(String string) {
        // "1234.5" is rounded to "1234.50" and, in a "." locale, shown as "1 234.50".
        return convertPointStringBySystem(NumberUtils.formatNumber(string));
    }

    /**
     * 数字格式化，千位用空格隔开。
     */
    public static String formatNumber(String string) {
        StringBuffer sb = null;
        try {
            // Reversing lets the regex group from the right: "1234567" reverses to "7654321",
            // becomes "765 432 1" and reverses back to "1 234 567"; null input returns null.
            sb = new StringBuffer().append(string.replaceAll(" ", "")).reverse();
        } catch (NullPointerException e) {
            NLog.e(TAG, "formatNumber: NullPointerException");
            return null;
        }
        Pattern p = null;
        try {
            // The lookahead (?=\d) adds a space only when another digit follows, so "123456" gets
            // no trailing space.
            p = Pattern.compile("(\\d{3})(?=\\d)");
        } catch (PatternSyntaxException e) {
            NLog.e(TAG, "formatNumber: PatternSyntaxException");
            return null;
        }
        Matcher m = p.matcher(sb.toString());
        sb = new StringBuffer().append(m.replaceAll("$1 ")).reverse();
        return sb.toString();
    }

    /**
     * 去掉末尾多余的零和小数点
     */
    public static String subZeroAndDot(String s) {
        // Only applies when a '.' appears after the first character: "1.500" becomes "1.5",
        // "2.000" becomes "2", and "100" is left alone.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /*
    * 判断是否是负数
    * */
    public static boolean isNegative(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Accepts either the Unicode minus or the ASCII hyphen as a leading sign.
            return str.startsWith("−") || str.startsWith("-");
        }

        return false;
    }

    /**
     * 展开字符串中的科学计数法 e
     */
    public static String expandE(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return expr;
        }
        NLog.e(TAG, "INPUT:" + expr);
        // Input without "e" passes through unchanged.
        if (!expr.contains("e")) {
            return expr;
        }

        // The one-character sign is removed so the mantissa parses as a BigDecimal; both branches
        // restore it with negate().
        boolean isNegative = isNegative(expr);
        if (isNegative) {
            expr = expr.substring(1, expr.length());
        }
        // A negative exponent is written with the Unicode minus. Each division keeps at least 20
        // decimals, and one more whenever a digit would be lost, so "5e−2" gives
        // "0.05000000000000000000" and "1.5e−25" keeps both digits, written out in full.
        if (expr.contains("e−")) {
            String result = expr.substring(0, expr.indexOf("e−"));
            Log.i("result", result);
            String eLength = expr.substring(expr.indexOf("e−") + 2);
            Log.i("eLength", eLength);
            // Integer.valueOf throws NumberFormatException for an exponent that is not an integer,
            // and it is not caught here.
            int length = Integer.valueOf(eLength);
            BigDecimal resultDecimal = new BigDecimal(result);
            BigDecimal tenDecimal = new BigDecimal("10");
            for (int i = 0; i < length; i++) {
                resultDecimal = resultDecimal.divide(tenDecimal, Math.max(20, resultDecimal.stripTrailingZeros().scale() + 1), BigDecimal.ROUND_HALF_UP);
            }
            if (isNegative) {
                resultDecimal = resultDecimal.negate();
            }
            return resultDecimal.toPlainString();
        }
        //科学计数法
        else {
            String result = expr.substring(0, expr.indexOf("e"));
            Log.i("result", result);
            String eLength = expr.substring(expr.indexOf("e") + 1);
            Log.i("eLength", eLength);
            int length = Integer.valueOf(eLength);
            BigDecimal resultDecimal = new BigDecimal(result);
            BigDecimal tenDecimal = new BigDecimal("10");
            // Each step multiplies by ten and keeps the mantissa's scale, so "1.5e3" goes 15.0,
            // 150.0, 1500.0.
            for (int i = 0; i < length; i++) {
                resultDecimal = resultDecimal.multiply(tenDecimal);
            }
            if (isNegative) {
                resultDecimal = resultDecimal.negate();
            }
            // The scale never goes negative, so BigDecimal's toString prints plain digits such as
            // "1500.0".
            return "" + resultDecimal;
        }
    }

    /**
     * 带平方的文字符号转换
     */
    public static String getMathSymbolString(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        // Every 2 and 3 in the string is replaced, so "m2" becomes "m²" and "cm3" becomes "cm³".
        return string.replace("2", "²").replace("3", "³");
    }

    /**
     * @param isStandPoint 当前字体小数点格式是代表的标准小数点格式，判断isStand用未转换前的字符串判断
     */
    public static String convertPoint(String string, boolean isStandPoint) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        if (isStandPoint) {
            // A standard point locale turns every comma into a point, and the other branch does
            // the reverse.
            return string.replace(",", ".");
        } else {
            return string.replace(".", ",");
        }

    }

    public static String replaceSpace(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }

        return string.replace(" ", "");
    }


    public static boolean isStandPoint() {
        // Formats 100 with "%f" in the default locale, giving "100.000000" or "100,000000"; a
        // comma means the locale writes decimals with a comma.
        String content = String.format(Locale.getDefault(), "%f", 100d);
        return !content.contains(",");
    }

    /*
   * 获取当前字符小数点
   * */
    public static String getCurrentPoint() {
        return StringUtils.isStandPoint() ? "." : ",";
    }

    /**
     * 为空时返回默认值
     */
    public static String getUnNullString(String oldNum, String defaultNum) {
        // Null or empty input takes the default.
        if (TextUtils.isEmpty(oldNum)) {
            oldNum = defaultNum;
        }
        return oldNum;
    }
}

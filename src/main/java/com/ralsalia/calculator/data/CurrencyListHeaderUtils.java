/*
 * Holds one static helper that builds a copy of a string without its whitespace, character by
 * character.
 */
package com.ralsalia.calculator.data;

public class CurrencyListHeaderUtils {

    /**
     * Returns the input with all whitespace characters removed.
     */
    public static String getPinYin(String str) {
        // A null str throws here; an empty one yields an empty string.
        char[] chars = str.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (char word : chars) {
            if (Character.isWhitespace(word)) {
                continue;
            }
            if (word >= 128 && word <= -127) {
                return "#";
            }
            stringBuilder.append(word);

        }
        return stringBuilder.toString();
    }
}

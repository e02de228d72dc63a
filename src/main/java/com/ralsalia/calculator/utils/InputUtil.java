/*
 * Decides whether another digit may be typed into a calculator TextView, by measuring the run of
 * digits and decimal points around the cursor with spaces ignored. isAllowInputNumber maps the
 * cursor into the space-free text from getCalcText, scans left and right while the neighbours are
 * digits or the decimal-point string, and allows input only while that run is shorter than 12.
 * endWithNum looks only at the last character of the same space-free text.
 */
package com.ralsalia.calculator.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralsalia.calculator.R;

public class InputUtil {

  /**
   * One-character strings that endsWithCheck and startsWithCheck test against, so a match means
   * the text ends or starts with a digit.
   */
  private static String[] numberSuffixs={"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

  public static boolean isAllowInputNumber(TextView textView, Context context) {
    try {
      if (TextUtils.isEmpty(InputUtil.getCalcText(textView))) {
        return true;
      }
      String leftText;
      String rightText;

      int cursorPos = textView.getSelectionStart();//光标所在位置

      String firstText = textView.getText().toString().substring(0, cursorPos);
      String firstTxtNoSpace = textView.getText().toString().substring(0, cursorPos).replace(" ", "");
      // The selection index counts the displayed spaces, so subtract the spaces left of the cursor
      // to index the space-free text; for example "1 234" with the cursor at 5 has one space
      // before it and becomes 4.
      cursorPos -= firstText.length() - firstTxtNoSpace.length();
      leftText = InputUtil.getCalcText(textView).substring(0, cursorPos);
      int leftStartIndex = cursorPos;
      // Moves leftStartIndex back until the character before it is neither a digit nor the decimal
      // point, so it ends at the start of the number under the cursor.
      while (InputUtil.endsWithCheck(numberSuffixs,leftText) || leftText.endsWith(context.getString(R.string.dec_point_rel4))) {
        leftStartIndex -= 1;
        leftText = InputUtil.getCalcText(textView).substring(0, leftStartIndex);
      }
      rightText = InputUtil.getCalcText(textView).substring(cursorPos, InputUtil.getCalcText(textView).length());
      int rightStartIndex = cursorPos;
      while (InputUtil.startsWithCheck(numberSuffixs,rightText) || rightText.startsWith(context.getString(R.string.dec_point_rel4))) {
        rightStartIndex += 1;
        rightText = InputUtil.getCalcText(textView).substring(rightStartIndex, InputUtil.getCalcText(textView).length());
      }
      // The run length is the digits found left plus right of the cursor; a number of 11
      // characters gives 11 < 12 and allows input, while 12 characters blocks it.
      return (cursorPos - leftStartIndex) + (rightStartIndex - cursorPos) < 12;
    } catch (Exception e) {
    }
    // Any exception here, such as a cursor index outside the text, falls through to allowing
    // input.
    return true;
  }

  private static String getCalcText(TextView textView) {
    return textView.getText().toString().replace(" ", "").trim();
  }

  private static boolean endsWithCheck(String[] checkSuffixs, String text) {
    for (String checkSuffix : checkSuffixs) {
      if (text.endsWith(checkSuffix)) {
        return true;
      }
    }
    return false;
  }

  private static boolean startsWithCheck(String[] checkPrefixes, String text) {
    for (String checkPrefix : checkPrefixes) {
      if (text.startsWith(checkPrefix)) {
        return true;
      }
    }
    return false;
  }

  public static boolean endWithNum(TextView textView) {
    if (TextUtils.isEmpty(InputUtil.getCalcText(textView))) {
      return false;
    }
    // Only a final 0-9 counts, so text ending in a decimal point or an operator returns false.
    return endsWithCheck(numberSuffixs, getCalcText(textView));
  }
}

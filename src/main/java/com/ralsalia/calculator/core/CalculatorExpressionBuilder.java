package com.ralsalia.calculator.core;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

// app only needs to care about the *local* language.

public class CalculatorExpressionBuilder extends SpannableStringBuilder {
    private boolean mIsEdited;
    private final CalculatorExpressionTokenizer mTokenizer;

    public CalculatorExpressionBuilder(CharSequence text,
                                CalculatorExpressionTokenizer tokenizer, boolean isEdited) {
        super(text);
        mTokenizer = tokenizer;
        mIsEdited = isEdited;
    }

    /**
     * Edits anywhere but an append at the end pass through unchanged and mark the expression
     * edited. Only appended text is filtered.
     */
    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        try {
            if (!(start == length() && end == length())) {
                mIsEdited = true;
                return super.replace(start, end, tb, tbstart, tbend);
            }

            CharSequence sequence = tb.subSequence(tbstart, tbend);
            // The operator checks below match the build form, and the result is turned back with
            // build2Local before inserting.
            sequence = mTokenizer.local2Build(sequence.toString());

            /*
             * Appended text is filtered char by char:
             * <ol>
             *   <li> + * /: dropped at the start of the text, otherwise they
             *        replace the trailing run of operators
             *   <li> -: replaces a trailing + or -
             *   <li> .: dropped if the current number already has a decimal point
             *        and the expression has been edited
             *   <li> other non-digit chars mark the expression as edited
             * </ol>
             */
            String tokens = "";
            for (int i = 0; i < sequence.length(); ++i) {
                CharSequence token = sequence.subSequence(i, i + 1);
                // each new token, update editor text even we are in the for loop,
                // is needed to make modification like '.' correctly.
                String string = mTokenizer.local2Build(toString()) + tokens;
                switch (sequence.charAt(i)) {
                    case '*':
                    case '+':
                    case '/': {
                        if (start == 0) {
                            token = "";
                            break;
                        }
                        // Moves start back over the trailing operators so the new one overwrites
                        // them. For "5*-" plus "+", start goes from 3 to 1, giving "5+".
                        for (; start > 0 && "+-*/".indexOf(string.charAt(start - 1)) != -1; start--) ;
                        if (start > 0 && "+-".indexOf(string.charAt(start - 1)) != -1) {
                            start--;
                        }
                        mIsEdited = true;
                    }
                    break;
                    case '-': {
                        // For "5+" plus "-", start goes from 2 to 1, giving "5-".
                        if (start > 0 && "+-".indexOf(string.charAt(start - 1)) != -1) {
                            start--;
                        }
                        mIsEdited = true;
                    }
                    break;
                    case '.': {
                        // Commas are stripped so grouping separators do not stop the digits-only
                        // check. For "3.14" plus ".", only digits follow the last point, so the
                        // point is dropped.
                        String s = string.replace(",", "");
                        int last = s.lastIndexOf('.');
                        if (last != -1 && TextUtils.isDigitsOnly(s.substring(last + 1, s.length())) && mIsEdited) {
                            token = "";
                        }
                    }
                    break;
                    default: {
                        // Digits, e and π leave an unedited result replaceable by the next input.
                        if (!Character.isDigit(sequence.charAt(i)) && sequence.charAt(i) != 'e' && sequence.charAt(i) != 'π') {
                            mIsEdited = true;
                        }
                        break;
                    }
                }

                tokens += token;
            }

            // first input into an unedited expression (e.g. a paste) replaces the whole text
            if (!mIsEdited && tokens.length() > 0) {
                mIsEdited = true;
                start = 0;
            }

            tokens = mTokenizer.build2Local(tokens);
            return super.replace(start, end, tokens, 0, tokens.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

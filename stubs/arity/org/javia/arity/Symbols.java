/*
 * Stand-in for the arity library (org.javia.arity), which no package registry serves here.
 * Only what the app calls: eval(String). A recursive-descent evaluator over doubles with
 * + - * / ^ (right-associative), postfix ! and % (hundredth), parentheses, unary minus,
 * implicit multiplication ("2pi", "3(4)"), the functions sin cos tan asin acos atan (radians),
 * ln log (base 10) exp sqrt (with or without parentheses: "sqrt9"), the constants pi and e,
 * and numbers with an "E" exponent ("1.5E-7"). Malformed input throws SyntaxException.
 */
package org.javia.arity;

public class Symbols {

    // Longest first, so "asin" is not read as "a" + "sin" and "exp" not as "e" + "xp".
    private static final String[] NAMES = {
            "asin", "acos", "atan", "sqrt", "sin", "cos", "tan", "exp", "log", "ln", "pi", "e"
    };

    private String mText;
    private int mPos;

    public synchronized double eval(String expression) throws SyntaxException {
        mText = expression.replace(" ", "");
        mPos = 0;
        double value = parseSum();
        if (mPos != mText.length()) {
            throw new SyntaxException("unexpected '" + mText.charAt(mPos) + "' at " + mPos);
        }
        return value;
    }

    private double parseSum() throws SyntaxException {
        double value = parseProduct();
        while (true) {
            if (eat('+')) {
                value += parseProduct();
            } else if (eat('-')) {
                value -= parseProduct();
            } else {
                return value;
            }
        }
    }

    private double parseProduct() throws SyntaxException {
        double value = parseUnary();
        while (true) {
            if (eat('*')) {
                value *= parseUnary();
            } else if (eat('/')) {
                value /= parseUnary();
            } else if (mPos < mText.length() && startsOperand(mText.charAt(mPos))) {
                value *= parseUnary();
            } else {
                return value;
            }
        }
    }

    private double parseUnary() throws SyntaxException {
        if (eat('-')) {
            return -parseUnary();
        }
        if (eat('+')) {
            return parseUnary();
        }
        return parsePower();
    }

    private double parsePower() throws SyntaxException {
        double base = parsePostfix();
        if (eat('^')) {
            return Math.pow(base, parseUnary());
        }
        return base;
    }

    private double parsePostfix() throws SyntaxException {
        double value = parsePrimary();
        while (true) {
            if (eat('!')) {
                value = factorial(value);
            } else if (eat('%')) {
                value /= 100;
            } else {
                return value;
            }
        }
    }

    private double parsePrimary() throws SyntaxException {
        if (mPos >= mText.length()) {
            throw new SyntaxException("unexpected end");
        }
        char c = mText.charAt(mPos);
        if (eat('(')) {
            double value = parseSum();
            expect(')');
            return value;
        }
        if (Character.isDigit(c) || c == '.') {
            return parseNumber();
        }
        for (String name : NAMES) {
            if (mText.startsWith(name, mPos)) {
                mPos += name.length();
                return applyName(name);
            }
        }
        throw new SyntaxException("unexpected '" + c + "' at " + mPos);
    }

    private double applyName(String name) throws SyntaxException {
        if (name.equals("pi")) {
            return Math.PI;
        }
        if (name.equals("e")) {
            return Math.E;
        }
        double x;
        if (eat('(')) {
            x = parseSum();
            expect(')');
        } else {
            x = parseUnary();
        }
        switch (name) {
            case "sin": return Math.sin(x);
            case "cos": return Math.cos(x);
            case "tan": return Math.tan(x);
            case "asin": return Math.asin(x);
            case "acos": return Math.acos(x);
            case "atan": return Math.atan(x);
            case "ln": return Math.log(x);
            case "log": return Math.log10(x);
            case "exp": return Math.exp(x);
            default: return Math.sqrt(x);
        }
    }

    private double parseNumber() throws SyntaxException {
        int start = mPos;
        while (mPos < mText.length() && (Character.isDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '.')) {
            mPos++;
        }
        if (mPos < mText.length() && mText.charAt(mPos) == 'E') {
            mPos++;
            if (mPos < mText.length() && (mText.charAt(mPos) == '-' || mText.charAt(mPos) == '+')) {
                mPos++;
            }
            int digits = mPos;
            while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos))) {
                mPos++;
            }
            if (mPos == digits) {
                throw new SyntaxException("bad exponent at " + start);
            }
        }
        try {
            return Double.parseDouble(mText.substring(start, mPos));
        } catch (NumberFormatException e) {
            throw new SyntaxException("bad number at " + start);
        }
    }

    /** n! for whole n from 0 on; infinite past 170, not a number for other values. */
    private static double factorial(double n) {
        if (n < 0 || n != Math.floor(n)) {
            return Double.NaN;
        }
        double result = 1;
        for (int i = 2; i <= n && !Double.isInfinite(result); i++) {
            result *= i;
        }
        return result;
    }

    private boolean startsOperand(char c) {
        return Character.isDigit(c) || c == '.' || c == '(' || Character.isLowerCase(c);
    }

    private boolean eat(char c) {
        if (mPos < mText.length() && mText.charAt(mPos) == c) {
            mPos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws SyntaxException {
        if (!eat(c)) {
            throw new SyntaxException("'" + c + "' expected at " + mPos);
        }
    }
}

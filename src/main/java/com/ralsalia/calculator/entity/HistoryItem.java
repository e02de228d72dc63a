package com.ralsalia.calculator.entity;

import android.text.TextUtils;

/**
 * One saved calculation. Two items are equal when formula and result match, the same rule the
 * history table uses to refresh a row instead of adding a duplicate.
 */
public class HistoryItem {

    public String formula;
    public String result;
    public long timeStap;

    public HistoryItem() {
    }

    public HistoryItem(String formula, String result, long timeStap) {
        this.formula = formula;
        this.result = result;
        this.timeStap = timeStap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryItem)) {
            return false;
        }
        HistoryItem other = (HistoryItem) o;
        return TextUtils.equals(formula, other.formula) && TextUtils.equals(result, other.result);
    }

    @Override
    public int hashCode() {
        return 31 * (formula == null ? 0 : formula.hashCode()) + (result == null ? 0 : result.hashCode());
    }
}

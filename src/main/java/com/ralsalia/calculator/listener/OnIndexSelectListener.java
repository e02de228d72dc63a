package com.ralsalia.calculator.listener;

/**
 * A page of MainActivity was picked: 1 calculator, 2 currency, 3 unit.
 */
public interface OnIndexSelectListener {
    void onSelect(int index);
}

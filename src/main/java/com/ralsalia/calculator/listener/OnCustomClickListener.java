package com.ralsalia.calculator.listener;

import android.view.View;

/**
 * A click on a part of a row other than the row itself; position is the data index.
 */
public interface OnCustomClickListener<T> {
    void onClick(View view, T item, int position);
}

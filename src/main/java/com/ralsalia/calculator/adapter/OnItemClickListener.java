/*
 * Callback that passes a clicked item of type T and its position to the caller.
 */
package com.ralsalia.calculator.adapter;

public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}

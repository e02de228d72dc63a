package com.ralsalia.calculator.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base view holder; subclasses look up their child views once in findViewById.
 */
public abstract class ViewHolderBase extends RecyclerView.ViewHolder {
    private View view;

    public ViewHolderBase(View itemView) {
        super(itemView);
        view = itemView;
        // This runs before subclass field initialisers, so fields set in findViewById must not
        // have initialisers.
        findViewById(view);
    }

    protected abstract void findViewById(View view);

    public View getView() {
        return this.view;
    }

}

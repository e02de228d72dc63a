package com.ralsalia.calculator.view;

import android.widget.PopupWindow;

/**
 * PopupWindow of the unit list; its caller sets size, content and placement.
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow() {
        super();
    }
}

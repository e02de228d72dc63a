/*
 * Plain holder tying an id to icon and string resources plus a clicked flag.
 */
package com.ralsalia.calculator.entity;

import com.ralsalia.calculator.R;

public class ResData {
    public int id;
    public int resIconId;
    public int resStringId;
    public boolean isClicked;
    public int textColor;

    public ResData(int id, int resIconId, int resStringId, boolean isClicked) {
        // Every new instance starts with the green colour resource; callers change textColor
        // directly.
        this.textColor = R.color.green_00b46c;
        this.id = id;
        this.resIconId = resIconId;
        this.resStringId = resStringId;
        this.isClicked = isClicked;
    }
}

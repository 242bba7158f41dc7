package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * One cell of the main screen's grid.
 */
public abstract class AppItem {

    public abstract String getName();

    public abstract Drawable getIcon();

    /**
     * Whether the user's saved order moves this item; fixed cells keep their place.
     */
    public boolean isSortable() {
        return false;
    }
}

package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * The header row of the grid, which shows the header view.
 */
public class FixFuncButtonItem extends AppItem {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}

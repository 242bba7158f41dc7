package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * The footer row of the grid, which shows the footer view.
 */
public class AdsItem extends AppItem {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}

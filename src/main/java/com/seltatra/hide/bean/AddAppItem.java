package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * The cell that opens the import list; new apps are inserted before it.
 */
public class AddAppItem extends AppItem {
    private final String name;
    private final Drawable icon;

    public AddAppItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}

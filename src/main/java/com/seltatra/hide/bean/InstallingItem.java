package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * A package still being installed: shown with its install progress until the installed guest
 * takes its place.
 */
public class InstallingItem extends GuestItem {
    private String name;
    private String packageName;
    private Drawable icon;

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}

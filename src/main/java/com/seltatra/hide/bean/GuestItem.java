package com.seltatra.hide.bean;

/**
 * A cell that stands for a guest package.
 */
public abstract class GuestItem extends AppItem {

    public abstract String getPackageName();
}

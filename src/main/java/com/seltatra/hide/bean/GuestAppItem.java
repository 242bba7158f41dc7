package com.seltatra.hide.bean;

/**
 * A guest package installed for one user space of the engine.
 */
public abstract class GuestAppItem extends GuestItem {

    public abstract int getUserId();

    @Override
    public boolean isSortable() {
        return true;
    }
}

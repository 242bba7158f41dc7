package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * A second copy of an imported guest, in another user space of the engine.
 */
public class CloneItem extends GuestAppItem {
    public final AppInfoImportedGuest guest;
    public final int userId;
    /**
     * True while the clone is being launched.
     */
    public boolean launching;

    public CloneItem(AppInfoImportedGuest guest, int userId) {
        this.guest = guest;
        this.userId = userId;
    }

    @Override
    public String getName() {
        return guest.getName();
    }

    @Override
    public Drawable getIcon() {
        return guest.getIcon();
    }

    @Override
    public String getPackageName() {
        return guest.getPackageName();
    }

    @Override
    public int getUserId() {
        return userId;
    }
}

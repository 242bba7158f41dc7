/*
 * Gives engine code fixed names for the app's resource ids, so it refers to GaiaResources rather
 * than the app's R.
 */
package com.seltatra.gaia;

import com.parallelapps.dualappspro.R;

/**
 * The engine's own resources in the app's R.
 */
public final class GaiaResources {

    private GaiaResources() {
    }

    public static final class drawable {
        public static final int ic_gaia_icon_background = R.drawable.ic_gaia_icon_background;
    }

    public static final class layout {
        public static final int daemon_notification = R.layout.daemon_notification;
        public static final int activity_empty = R.layout.activity_empty;
    }
}

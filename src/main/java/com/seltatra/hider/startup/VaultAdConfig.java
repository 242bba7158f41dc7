package com.seltatra.hider.startup;

import android.content.Context;

/**
 * The settings the bug reporter is started with once the app's process is ready
 * (BugReporterService.start). The app sets nothing in it.
 */
public final class VaultAdConfig {

    private VaultAdConfig() {
    }

    public static VaultAdConfig create(Context context) {
        return new VaultAdConfig();
    }
}

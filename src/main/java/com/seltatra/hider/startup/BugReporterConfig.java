package com.seltatra.hider.startup;

import android.content.Context;

/**
 * The settings the bug reporter is started with once the app's process is ready
 * (BugReporterService.start). The app sets nothing in it.
 */
public final class BugReporterConfig {

    private BugReporterConfig() {
    }

    public static BugReporterConfig create(Context context) {
        return new BugReporterConfig();
    }
}

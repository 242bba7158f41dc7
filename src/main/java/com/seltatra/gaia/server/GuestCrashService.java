package com.seltatra.gaia.server;

import android.os.Bundle;
import android.os.IBinder;

/**
 * The supervisor's "guest_crash" service: each uncaught exception of a guest process goes to the
 * bug reporter, with the process facts in the report's extras.
 */
public class GuestCrashService extends IGaiaGuestCrashService.Stub {

    private static final GuestCrashService INSTANCE = new GuestCrashService();

    private GuestCrashService() {
    }

    public static GuestCrashService get() {
        return INSTANCE;
    }

    public static IBinder getService() {
        return INSTANCE;
    }

    @Override
    public void handleUncaughtException(GGuestUncaughtException exception, boolean finish) {
        Bundle extras = new Bundle();
        extras.putInt("PID", exception.pid);
        extras.putString("PROCESS_NAME", exception.processName);
        extras.putBoolean("MAIN_THREAD", exception.mainThread);
        extras.putBoolean("FINISH", finish);
        BugReporterService.getInstance().report(exception.exception, exception.packageName, "guest",
                "GUEST_UNCAUGHT_EXCEPTION", extras);
    }
}

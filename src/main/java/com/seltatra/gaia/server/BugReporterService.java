package com.seltatra.gaia.server;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.seltatra.bugreport.commons.ParcelableException;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hider.startup.BugReporterConfig;

/**
 * The crash reporter of a process. In the supervisor it is also the "bug_reporter" service that
 * client processes report to; in any other process BugReporterProxy calls it directly. Each report
 * goes to the error log with its fields and the exception's stack.
 */
public class BugReporterService extends IBugReporter.Stub {

    private static final String TAG = GaiaConstants.getClassTag(BugReporterService.class);

    private static final BugReporterService INSTANCE = new BugReporterService();

    private boolean started;

    private BugReporterService() {
    }

    public static BugReporterService getInstance() {
        return INSTANCE;
    }

    public static IBinder getService() {
        return INSTANCE;
    }

    /**
     * Called once the process is ready: from then on an uncaught exception of the process is
     * reported before the handler that was set before takes it. Later calls do nothing. The config
     * carries no setting the reporter reads.
     */
    public synchronized void start(Context context, BugReporterConfig config) {
        if (started) {
            return;
        }
        started = true;
        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                report(new ParcelableException(e), packageName, "unknown", "UNCAUGHT_EXCEPTION", null);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        Logger.info(TAG, "bug reporter started in %s", packageName);
    }

    @Override
    public void report(ParcelableException exception, String packageName, String processName,
                       String event, Bundle extras) {
        Logger.error(TAG, "report " + event + " (action: " + packageName + ", pkg: " + processName
                + ", extras: " + extras + ")", exception);
    }
}

/*
 * Reports an uncaught throwable from the current process. handleException logs it with pid,
 * process name and package, hands it to the app's ErrorCallback if one is set, and then sends a
 * GGuestUncaughtException to the guest crash service. The singleton is created eagerly behind a
 * private constructor, so getInstance() is the only way to reach it.
 */
package com.seltatra.gaia.client.proxy2;

import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.AppBindingClient;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ErrorCallback;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.GGuestUncaughtException;
import com.seltatra.gaia.server.GuestCrashService;
import com.seltatra.gaia.server.IGaiaGuestCrashService;

public class CrashHandlerProxy {

    private static final String TAG = GaiaConstants.getClassTag(CrashHandlerProxy.class);

    private ServiceProvider<IGaiaGuestCrashService> serviceFetcher;

    private CrashHandlerProxy() {
        serviceFetcher = new ServiceProvider<>("guest_crash", IGaiaGuestCrashService.class, IGaiaGuestCrashService.Stub::asInterface);
    }

    private static CrashHandlerProxy INSTANCE = new CrashHandlerProxy();

    public static CrashHandlerProxy getInstance() {
        return INSTANCE;
    }

    public void handleException(Thread thread, Throwable ex, boolean finish) {
        int pid = android.os.Process.myPid();
        long tid = thread.getId();
        String processName = ClientContext.get().getProcessName();
        String hostPkgName = ClientContext.get().getHostPackageName();
        // In a guest process this is the guest's package; elsewhere it is the host package, so the
        // log line and crash record name the package running in this process.
        String currentPkgName = (ClientContext.get().isGuestProcess()) ?
            ClientContext.get().getCurrentPackageName() : hostPkgName;

        Logger.debug(TAG, "uncaughtException debug");
        Logger.error(TAG,
            "handleException in Process(pid:" + pid + ", name:"
                + processName + ", pkg:" + currentPkgName + "): " + ex.getMessage(), ex);

        try {
            // notify app
            Exception e;
            // An Error such as OutOfMemoryError is not an Exception, so it is wrapped in a
            // RuntimeException with the original as cause, because both ErrorCallback and
            // GGuestUncaughtException take an Exception.
            if (ex instanceof Exception) {
                e = (Exception) ex;
            } else {
                e = new RuntimeException(ex);
            }

            ErrorCallback errorCallback = ClientContext.get().getErrorCallback();
            if (errorCallback != null) {
                // The package name passed is the Context's own, which can differ from the
                // currentPkgName computed above.
                errorCallback.onError(ClientContext.get().getContext().getPackageName(), e);
            }

            // notify service

            boolean mainThread = (tid == AppBindingClient.getInstance().getMainThreadId());

            IGaiaGuestCrashService service;

            // Inside the server process, the in-process GuestCrashService is used directly instead
            // of a lookup through serviceFetcher.
            if (ClientContext.get().isServerProcess()) {
                service = GuestCrashService.get();
            } else {
                service = serviceFetcher.get();
            }

            service.handleUncaughtException(new GGuestUncaughtException(pid, mainThread, processName, currentPkgName, e), finish);

        } catch (RemoteException re) {
            Logger.logException(TAG, re);
        }
    }
}

package com.seltatra.gaia.client;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.proxy2.PackageQuery;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ReflectUtils;
import com.seltatra.gaia.naked.victims.android.app.LoadedApkN;
import com.seltatra.gaia.remote.DeviceInfo;
import com.seltatra.gaia.server.IGaiaDeviceService;

/**
 * A guest process's binding to the guest app it runs. The supervisor gets the process's
 * application thread from asBinder (through GuestInitializerProvider) and drives the guest's
 * services through it; the guest's code is loaded through the ActivityThread's LoadedApk for the
 * guest's ApplicationInfo, whose Application is kept once made.
 */
public class AppBindingClient {

    private static final String TAG = GaiaConstants.getClassTag(AppBindingClient.class);

    private static final AppBindingClient INSTANCE = new AppBindingClient();

    public static AppBindingClient getInstance() {
        return INSTANCE;
    }

    private final long mainThreadId = Looper.getMainLooper().getThread().getId();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ServiceProvider<IGaiaDeviceService> deviceService =
            new ServiceProvider<>("device", IGaiaDeviceService.class, IGaiaDeviceService.Stub::asInterface);

    private volatile Application application;
    private DeviceInfo deviceInfo;

    private AppBindingClient() {
    }

    /**
     * The binder of this process's application thread.
     */
    public IBinder asBinder() {
        Object thread = ReflectUtils.on(ClientContext.get().getActivityThread())
                .call("getApplicationThread", new Object[0]);
        return ((IInterface) thread).asBinder();
    }

    public long getMainThreadId() {
        return mainThreadId;
    }

    /**
     * The guest's Application, null until the guest is bound.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Binds the guest on the main thread after the message being handled, so a launch under way
     * is not held up. Once bound, later calls do nothing.
     */
    public void ensureBoundAsync(final String packageName, final String processName) {
        if (application != null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bind(packageName, processName);
            }
        });
    }

    /**
     * The Application comes from the guest's LoadedApk: the one the ActivityThread already made
     * for a launch, or a new one whose onCreate runs through the process's Instrumentation.
     */
    private synchronized void bind(String packageName, String processName) {
        if (application != null) {
            return;
        }
        ApplicationInfo info = PackageQuery.getInstance().getApplicationInfo(packageName, 0,
                ClientContext.get().getCurrentUserId());
        if (info == null) {
            Logger.warn(TAG, "bind %s (%s): package not found", packageName, processName);
            return;
        }
        try {
            Object activityThread = ClientContext.get().getActivityThread();
            Instrumentation instrumentation = (Instrumentation) ReflectUtils.on(activityThread)
                    .call("getInstrumentation", new Object[0]);
            application = LoadedApkN.G.makeApplication.call(getLoadedApk(info), false, instrumentation);
            Logger.info(TAG, "bound %s (%s): %s", packageName, processName, application);
        } catch (Throwable e) {
            Logger.error(TAG, "bind %s (%s) failed", packageName, processName, e);
        }
    }

    /**
     * The class loader of the guest's code; this class's own when the guest's cannot be had.
     */
    public ClassLoader getClassLoader(ApplicationInfo info) {
        try {
            return (ClassLoader) ReflectUtils.on(getLoadedApk(info)).call("getClassLoader", new Object[0]);
        } catch (Throwable e) {
            Logger.warn(TAG, "no class loader for %s", info.packageName, e);
            return AppBindingClient.class.getClassLoader();
        }
    }

    private static Object getLoadedApk(ApplicationInfo info) throws ReflectiveOperationException {
        Class<?> compatClass = Class.forName("android.content.res.CompatibilityInfo");
        Object compat = compatClass.getField("DEFAULT_COMPATIBILITY_INFO").get(null);
        return ReflectUtils.on(ClientContext.get().getActivityThread())
                .call("getPackageInfoNoCheck", new Object[]{info, compat});
    }

    /**
     * The device identity the guests of the current virtual user see; asked of the supervisor's
     * "device" service once.
     */
    public synchronized DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            try {
                deviceInfo = deviceService.get().getDeviceInfo(ClientContext.get().getCurrentUserId());
            } catch (RemoteException e) {
                return ClientContext.onRemoteException(e);
            }
        }
        return deviceInfo;
    }

    /**
     * An op intent (see ActivityServiceProxy.buildErrorIntent) that names no other target: it is
     * handled here, an error op by logging it.
     */
    public void handleIntent(Intent intent) {
        Logger.error(TAG, "op(type:%s, code:%s) on %s: %s", intent.getIntExtra("opType", 0),
                intent.getIntExtra("opCode", 0), ClientContext.get().getProcessDescription(),
                intent.getStringExtra("msg"));
    }
}

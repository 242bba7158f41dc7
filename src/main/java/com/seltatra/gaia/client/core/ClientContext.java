package com.seltatra.gaia.client.core;

import android.app.Application;
import android.app.IServiceConnection;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.app.ContextImplN;
import com.seltatra.gaia.naked.victims.android.app.LoadedApkN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.remote.GuestAppInfo;

import dalvik.system.PathClassLoader;

/**
 * What the engine knows of the process it runs in: its type (from the process name), the host
 * package, and, in a guest process, the guest package, process name and virtual ids that the
 * supervisor handed over in initProcess.
 */
public class ClientContext {

    private static final String TAG = GaiaConstants.getClassTag(ClientContext.class);

    public enum ProcessType {
        /** The app's own process, named after the package. */
        MAIN,
        /** The engine's server, ":supervisor". */
        SUPERVISOR,
        /** A stub process ":guestN" that runs a guest app. */
        GUEST,
        /** Any other process, such as the 64-bit helper package's. */
        HELPER
    }

    private static final ClientContext INSTANCE = new ClientContext();

    private Context context;
    private String hostPackageName;
    private PackageManager hostPackageManager;
    private String currentProcessName;
    private ProcessType processType = ProcessType.MAIN;
    private ErrorCallback errorCallback;

    // the guest this process runs, set by initProcess
    private String packageName;
    private String processName;
    private int vuid = -1;
    private int vpid = -1;

    private ClientContext() {
    }

    public static ClientContext get() {
        return INSTANCE;
    }

    /**
     * Takes the host context and decides the process type from the running process's name.
     */
    void init(Context base) {
        currentProcessName = readProcessName();
        processType = currentProcessName != null ? typeOf(currentProcessName) : ProcessType.MAIN;
        context = base;
        hostPackageName = base.getPackageName();
        hostPackageManager = base.getPackageManager();
        if (currentProcessName == null) {
            currentProcessName = hostPackageName;
        }
        packageName = null;
        processName = null;
        vuid = -1;
        vpid = -1;
        Logger.debug(TAG, "init %s", getProcessDescription());
    }

    private static String readProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return (String) ActivityThreadN.G.currentProcessName.call();
    }

    static ProcessType typeOf(String process) {
        if (process.equals(GaiaConstants.PACKAGE_NAME)) {
            return ProcessType.MAIN;
        }
        if (process.endsWith(":supervisor")) {
            return ProcessType.SUPERVISOR;
        }
        if (process.contains(":guest")) {
            return ProcessType.GUEST;
        }
        return ProcessType.HELPER;
    }

    /**
     * Binds this guest process to the guest the supervisor started it for.
     */
    public void initProcess(String packageName, String processName, int vuid, int vpid) {
        this.packageName = packageName;
        this.processName = processName;
        this.vuid = vuid;
        this.vpid = vpid;
    }

    /**
     * A remote call to the supervisor failed: the failure is logged and the caller gets null.
     */
    public static <T> T onRemoteException(RemoteException e) {
        Logger.error(TAG, "remote call failed on %s", get().getProcessDescription(), e);
        return null;
    }

    public Context getContext() {
        return context;
    }

    public Object getActivityThread() {
        return ActivityThreadN.G.currentActivityThread.call();
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    /**
     * The package manager of the host as it was before any hook.
     */
    public PackageManager getHostPackageManager() {
        return hostPackageManager;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public ApplicationInfo getHostApplicationInfo() {
        return context.getApplicationInfo();
    }

    public ProcessType getProcessType() {
        return processType;
    }

    public boolean isMainProcess() {
        return processType == ProcessType.MAIN;
    }

    public boolean isHostProcess() {
        return isMainProcess();
    }

    public boolean isSupervisorProcess() {
        return processType == ProcessType.SUPERVISOR;
    }

    public boolean isServerProcess() {
        return isSupervisorProcess();
    }

    /**
     * Every process but the supervisor reaches the engine's services through binders.
     */
    public boolean isClientProcess() {
        return !isSupervisorProcess();
    }

    public boolean isGuestProcess() {
        return processType == ProcessType.GUEST;
    }

    public boolean isAppProcess() {
        return isGuestProcess();
    }

    public boolean isStartedByGuest() {
        return isGuestProcess();
    }

    /**
     * True once a guest app has been bound to this process.
     */
    public boolean isGuestRunning() {
        return isGuestProcess() && packageName != null;
    }

    /**
     * Guest processes get the engine's hooks.
     */
    public boolean needsHooks() {
        return isGuestProcess();
    }

    /**
     * The guest's process name, null until initProcess.
     */
    public String getProcessName() {
        return processName;
    }

    /**
     * The name the system gave this process.
     */
    public String getCurrentProcessName() {
        return currentProcessName;
    }

    /**
     * The guest's package, null until initProcess.
     */
    public String getPackageName() {
        return packageName;
    }

    public String getCurrentPackageName() {
        return packageName != null ? packageName : hostPackageName;
    }

    public String getProcessDescription() {
        return currentProcessName + "(" + Process.myPid() + ") " + processType
                + (packageName != null ? " running " + packageName : "");
    }

    public int getVuid() {
        return vuid;
    }

    public int getVpid() {
        return vpid;
    }

    public int getPid() {
        return Process.myPid();
    }

    public int getUid() {
        return Process.myUid();
    }

    /**
     * The guest's virtual uid, or this process's uid when no guest runs.
     */
    public int getAppUid() {
        return isGuestRunning() ? vuid : Process.myUid();
    }

    /**
     * The virtual user the guest of this process runs for; 0 outside a guest.
     */
    public int getCurrentUserId() {
        return vuid < 0 ? 0 : GaiaUserHandle.getVuserId(vuid);
    }

    /**
     * The guest's version code, 0 when it is not known.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(getCurrentPackageName(), 0).versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    public boolean isInstalledOnHost(String pkg) {
        try {
            hostPackageManager.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The guest packages that are also installed on the device are dual apps.
     */
    public boolean isDualPackage(String pkg) {
        return isInstalledOnHost(pkg);
    }

    /**
     * A context whose class loader and resources are the package's: the installed package's own,
     * or for a guest the engine alone installed, its APK's. Null when neither is found.
     */
    public Context getPackageContext(String pkg) {
        try {
            return context.createPackageContext(pkg,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            GuestAppInfo info = GuestAppManager.getInstance().getAppInfo(pkg, 0);
            if (info == null) {
                return null;
            }
            final Resources resources = GuestAppManager.getInstance().getAppResources(pkg);
            final ClassLoader loader = new PathClassLoader(info.apkPath, info.libPath,
                    ClientContext.class.getClassLoader());
            final String guestPackage = pkg;
            return new ContextWrapper(context) {
                @Override
                public ClassLoader getClassLoader() {
                    return loader;
                }

                @Override
                public Resources getResources() {
                    return resources;
                }

                @Override
                public String getPackageName() {
                    return guestPackage;
                }
            };
        }
    }

    /**
     * A dispatcher of the host's for a connection that only stands in for another.
     */
    public IServiceConnection bindDelegate(ServiceConnection connection) {
        Object loadedApk = ContextImplN.Util.getLoadedApk(context);
        return LoadedApkN.Util.getServiceDispatcher(loadedApk, connection, context,
                new Handler(Looper.getMainLooper()), Context.BIND_AUTO_CREATE);
    }

    public void unbindDelegate(ServiceConnection connection) {
        Object loadedApk = ContextImplN.Util.getLoadedApk(context);
        LoadedApkN.G.forgetServiceDispatcher.call(loadedApk, context, connection);
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }
}

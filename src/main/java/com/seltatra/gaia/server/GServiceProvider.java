/*
 * Brings up the supervisor side of the guest system when the provider is created, and gives
 * clients a way to reach it. onCreate first kills old guest processes and starts the host daemon.
 * Then, only in the supervisor process, it initializes each service and registers its binder by
 * name in BinderRegistry through addService. Several steps depend on order: a service is
 * initialized before it is registered, BroadcastManager needs the activity and installer services,
 * and the app scan runs once those are in place. Clients call call() with "@" to get a Bundle
 * carrying serviceFetcher and this process's pid and uid.
 */
package com.seltatra.gaia.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.NonNull;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.client.stub.HostSupervisorDaemonService;
import com.seltatra.gaia.helper.compat.BundleCompat;
import com.seltatra.gaia.helper.compat.OldProcessKiller;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.install.PackageInstallerService;
import com.seltatra.gaia.server.accounts.AccountService;
import com.seltatra.gaia.server.am.ActivityManagerService;
import com.seltatra.gaia.server.am.BroadcastManager;
import com.seltatra.gaia.server.content.ContentService;
import com.seltatra.gaia.server.device.DeviceService;
import com.seltatra.gaia.server.job.GaiaJobSchedulerService;
import com.seltatra.gaia.server.location.GaiaLocationService;
import com.seltatra.gaia.server.notification.NotificationService;
import com.seltatra.gaia.server.pm.GuestPackageManager;
import com.seltatra.gaia.server.pm.UserManagerService;

import java.util.UUID;

/**
 * To aid the starting of the initial application (supervisor app), PMS, ActivityManagerService, etc.
 *
 * 为guest-supervisor的启动、相关系统服务的启动等做实质性的工作
 */
public final class GServiceProvider extends ContentProvider {

    /**
     * method name accepted by call() to fetch the service_fetcher binder
     */
    public static final String FETCH_METHOD_KEY = "@";

    private static final String TAG = GaiaConstants.getClassTag(GServiceProvider.class);

    /**
     * binder handed out to clients through call()
     */
    private final ServiceRegistryStub serviceFetcher = new ServiceRegistryStub(UUID.randomUUID()
            .toString());

    /**
     * Every path returns true, including the non-supervisor branch and a caught failure, so
     * creating the provider never fails. startTime only feeds the timing log at the end.
     */
    @Override
    public boolean onCreate() {
        try {
            long startTime = System.currentTimeMillis();

            // Runs first, before the daemon is started or any service exists.
            OldProcessKiller.killOldGuestProcesses();

            Logger.info(TAG, "onCreate() in process: %s", ClientContext.get()
                    .getProcessName());

            final Context context = getContext();

            // start the host-side daemon of the supervisor
            HostSupervisorDaemonService.startDaemon(context);

            // In any process that is not the supervisor, the condition is reported as a crash and
            // logged. The method then returns before any service is initialized or registered.
            if (!ClientPackageManager.getInstance()
                    .isSupervisor()) {
                BugReporterProxy.getInstance()
                        .reportCrash(
                                new RuntimeException(
                                        "NEVER HAPPEN: this provider must be onCreate ONLY on " +
                                                "Supervisor"),
                                ClientContext.get()
                                        .getPackageName(), "supervisor",
                                "SUPERVISOR_BASE_CONTEXT_ATTACH",
                                null);
                Logger.error(TAG, "NEVER HAPPEN: this provider must be onCreate ONLY on Supervisor");
                return true;
            }

            // init GuestPackageManager, then register it as a binder object.
            GuestPackageManager.initialize();
            // initialize() must come first so that getService() has an instance to register under
            // "package".
            addService("package", GuestPackageManager.getService());

            ActivityManagerService.init(context);
            addService("activity", ActivityManagerService.getService());

            addService("user", UserManagerService.getService());

            // initialize PackageInstaller
            PackageInstallerService.initialize();
            addService("app", PackageInstallerService.getInstance());

            // Guest-supervisor 广播管理
            BroadcastManager.init(ActivityManagerService.getService(),
                    PackageInstallerService.getInstance());

            // The job scheduler is only created and registered as "job" on API 21 and up; on older
            // devices the registry holds no "job" entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GaiaJobSchedulerService.init(context);
                addService("job", GaiaJobSchedulerService.getService());
            }

            NotificationService.init(context);
            addService(Context.NOTIFICATION_SERVICE, NotificationService.getService());

            // The scan runs after the package, activity, user, installer, broadcast, job and
            // notification services are set up and registered. It runs before the account, content
            // and setting services are.
            PackageInstallerService.getInstance()
                    .scanInstalledApps();

            // These three are initialized before their binders are registered below as "account",
            // "content" and "setting_mgr".
            AccountService.init();
            ContentService.init(context);
            SettingService.init();

            addService("account", AccountService.getService());
            addService("content", ContentService.getService());

            // The device, location, crash and bug-reporter services get no init call here; their
            // binders come straight from getService().
            addService("device", DeviceService.getService());

            addService("virtual-loc", GaiaLocationService.getService());
            addService("guest_crash", GuestCrashService.getService());
            addService("bug_reporter", BugReporterService.getService());
            addService("setting_mgr", SettingService.getService());

            Logger.info(TAG, "onCreate() in process(%s) finished in %s(ms)",
                    ClientContext.get()
                            .getProcessName(), System.currentTimeMillis() - startTime);

        } catch (Throwable r) {
            // A Throwable at any step stops the sequence. Services registered before it stay in
            // BinderRegistry, later ones are never added, and the failure is logged and reported
            // instead of being thrown.
            Logger.error(TAG, " SupervisorBinderProvider crash:", r);

            BugReporterProxy.getInstance()
                    .reportCrash(r,
                            ClientContext.get()
                                    .getPackageName(),
                            "supervisor",
                            "SUPERVISOR_BINDER_PROVIDER_CRASH",
                            null);
        }
        return true;
    }

    /**
     * Registers the binder in BinderRegistry under the given name, for example "package" or
     * Context.NOTIFICATION_SERVICE.
     */
    private void addService(String name, IBinder service) {
        BinderRegistry.addBinder(name, service);
    }

    /**
     * 给客户端开放的远程服务通道管理
     *
     * @param method
     *         only {@link GServiceProvider#FETCH_METHOD_KEY} is answered
     * @param arg
     *         unused
     * @param extras
     *         unused
     * @return Bundle with the service fetcher binder and the supervisor's pid and uid, or null
     */
    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        // Any method other than "@" gets null. Keys are built by concatenation, so with
        // FETCH_METHOD_KEY "@" the binder key is "GaiaKey@_service_fetcher_binder_" and the pid
        // key is "GaiaKey@_supervisor_pid_". A client must build the same strings to read them.
        Bundle bundle = null;
        if (FETCH_METHOD_KEY.equals(method)) {
            bundle = new Bundle();
            // 这是通往guest-supervisor的远程调用管道
            BundleCompat.putBinder(bundle, "GaiaKey" + FETCH_METHOD_KEY + "_service_fetcher_binder_",
                    serviceFetcher);
            // 返回当前guest-supervisor的PID  和  uid
            bundle.putInt("GaiaKey" + FETCH_METHOD_KEY + "_supervisor_pid_", Process.myPid());
            // The pid and uid are those of the process this provider runs in.
            bundle.putInt("GaiaKey" + FETCH_METHOD_KEY + "_supervisor_uid_", Process.myUid());
        }
        Logger.debug(TAG, "call return bundle: %s", bundle);
        return bundle;
    }

    //////////////////// bellowing ContentProvider method just for implementation /////////////////


    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // This method and the CRUD methods below do nothing: delete and update report 0 rows,
        // while getType, insert and query return null.
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

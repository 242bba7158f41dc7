package com.seltatra.gaia.server.am;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.app.IServiceConnection;
import android.app.Notification;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.client.BadgerChangeListener;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.listener.ServiceConnectionProxy;
import com.seltatra.gaia.client.proxy2.NotifySettings;
import com.seltatra.gaia.helper.compat.BundleCompat;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.helper.compat.ServiceScheduler;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.intent.IntentSanitizer;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.ActivityLaunchData;
import com.seltatra.gaia.remote.BadgerInfo;
import com.seltatra.gaia.remote.GaiaTaskInfo;
import com.seltatra.gaia.remote.PendingResultData;
import com.seltatra.gaia.server.IActivityManager;
import com.seltatra.gaia.server.pm.GuestPackageManager;
import com.seltatra.gaia.server.pm.PackageRegistry;
import com.seltatra.gaia.server.pm.PackageSettingG;
import com.seltatra.gaia.server.pm.UserManagerService;
import com.seltatra.gaia.service.StubServiceRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The guests' activity manager, in the supervisor process.
 * <ul>
 * <li>A guest activity is shown in a stub activity of the host that runs in the stub process of
 * the guest's process; the stub's intent carries the guest's intent and ActivityInfo
 * (ActivityLaunchData), which the guest's hooks swap in before the activity is made. The guest
 * reports the created activity with its token and task. While the setting "hide from recent" is
 * on, the stub is kept out of the recent apps.</li>
 * <li>A guest process is started by calling the initializer provider of a free stub process (its
 * vpid); the binder it returns is the process's application thread.</li>
 * <li>A guest service is created, started, bound and stopped on that application thread
 * (ServiceScheduler); the guest's calls about it come back here with the ServiceRecord as
 * token.</li>
 * <li>A guest broadcast travels as a host broadcast wrapping the guest's intent; a guest's static
 * receiver catches it through BroadcastManager and runs here on the guest package's code.</li>
 * <li>A guest pending intent is a host pending intent for a stub, known here by a uuid.</li>
 * </ul>
 */
public class ActivityManagerService extends IActivityManager.ActivityManagerStub {
    private static final String TAG = GaiaConstants.getClassTag(ActivityManagerService.class);

    /** Whether the window attributes of a theme make a dialog: floating, translucent, wallpaper. */
    private static final int[] DIALOG_ATTRS = {
            android.R.attr.windowIsFloating,
            android.R.attr.windowIsTranslucent,
            android.R.attr.windowShowWallpaper
    };

    private static ActivityManagerService instance;

    private final Context context;
    private final ProcessServiceRegistry processes = ProcessServiceRegistry.getInstance();
    private final PendingRecordRegistry pendingRecords = new PendingRecordRegistry();

    /** All below are guarded by activities. */
    private final Map<IBinder, ActivityRecord> activities = new HashMap<>();
    private final Map<String, ActivityRecord> launchingActivities = new HashMap<>();
    private final SparseArray<TaskRecord> tasks = new SparseArray<>();

    private final RemoteCallbackList<BadgerChangeListener> badgerListeners = new RemoteCallbackList<>();
    private int targetId;

    private ActivityManagerService(Context context) {
        this.context = context;
    }

    /**
     * Only the first call makes the service.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ActivityManagerService(context);
        }
    }

    public static ActivityManagerService get() {
        return instance;
    }

    public static ActivityManagerService getService() {
        return instance;
    }

    // ---------------------------------------------------------------- activities and tasks

    /**
     * A shell intent (the stand-in of a guest's pending intent) is started as the guest intent it
     * carries, filled in with what the sender of the pending intent added. Returns 0 once the
     * stub is started, -1 when the package is not installed for the user or its process cannot be
     * started.
     */
    @Override
    public int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho,
                             int requestCode, int userId) {
        if (IntentSanitizer.isShellIntent(intent)) {
            ActivityLaunchData shell = new ActivityLaunchData(intent);
            PendingIntentRecord.RecordInfo sent = pendingRecords.getInfoByUuid(shell.uuid);
            intent = shell.intent;
            userId = shell.userId;
            if (sent != null) {
                if (sent.intent != null) {
                    intent.fillIn(sent.intent, 0);
                }
                intent.setFlags((intent.getFlags() & ~sent.flagsMask) | (sent.flagsValues & sent.flagsMask));
                resultTo = sent.resultTo;
                requestCode = sent.requestCode;
            }
        }
        ApplicationInfo appInfo = GuestPackageManager.get().getApplicationInfo(info.packageName, 0, userId);
        if (appInfo == null) {
            Logger.warn(TAG, "startActivity: %s not installed for user %s", info.packageName, userId);
            return -1;
        }
        ProcessRecordG app = startProcessIfNeeded(info.processName, appInfo);
        if (app == null) {
            return -1;
        }

        ActivityRecord r = new ActivityRecord(UUID.randomUUID().toString(), info, intent, userId);
        r.resultTo = resultTo;
        r.resultWho = resultWho;
        r.requestCode = requestCode;
        synchronized (activities) {
            ActivityRecord caller = resultTo != null ? activities.get(resultTo) : null;
            r.caller = caller != null ? caller.component : null;
            launchingActivities.put(r.uuid, r);
        }

        Intent stub = new Intent();
        String stubClass = isDialog(info) ? GaiaConstants.getGuestDialogName(app.vpid)
                : GaiaConstants.getGuestActivityName(app.vpid);
        stub.setClassName(GaiaConstants.getPackageForIndex(app.vpid), stubClass);
        // started from the supervisor, which is no activity
        stub.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (NotifySettings.getInstance().getHideFromRecent() == 1) {
            stub.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        new ActivityLaunchData(r.uuid, intent, info, r.caller, userId).writeToIntent(stub);
        Logger.debug(TAG, "startActivity %s in %s", r, stub.getComponent());
        context.startActivity(stub, options);
        return 0;
    }

    private static boolean isDialog(ActivityInfo info) {
        try {
            StubActivityResolver.StubResolution res = StubActivityResolver.getInstance()
                    .resolve(info.packageName, info.getThemeResource(), DIALOG_ATTRS);
            return res != null && res.attributes != null
                    && (res.attributes.getBoolean(0, false)
                    || res.attributes.getBoolean(1, false)
                    || res.attributes.getBoolean(2, false));
        } catch (Throwable e) {
            Logger.warn(TAG, "theme of %s not read: %s", info.name, e);
            return false;
        }
    }

    /**
     * Starts the intents in order and stops at the first that fails, returning its result.
     */
    @Override
    public int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options, int userId) {
        for (int i = 0; i < intents.length; i++) {
            String type = resolvedTypes != null && i < resolvedTypes.length ? resolvedTypes[i] : null;
            ResolveInfo ri = GuestPackageManager.get().resolveActivity(intents[i], type, 0, userId);
            if (ri == null) {
                return -1;
            }
            int result = startActivity(intents[i], ri.activityInfo, resultTo, options, null, -1, userId);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * The guest's hooks report the activity made from a stub, with its token and the system's
     * task. The newest activity of a task is kept last.
     */
    @Override
    public void onActivityCreated(String uuid, ComponentName component, ComponentName caller, IBinder token,
                                  Intent intent, String affinity, int taskId, int launchMode, int flags) {
        synchronized (activities) {
            ActivityRecord r = launchingActivities.remove(uuid);
            if (r == null) {
                // an activity the system brought back without a start from here
                ActivityInfo info = new ActivityInfo();
                info.packageName = component.getPackageName();
                info.name = component.getClassName();
                r = new ActivityRecord(uuid, info, intent, 0);
            }
            if (caller != null) {
                r.caller = caller;
            }
            r.token = token;
            r.intent = intent;
            r.affinity = affinity;
            TaskRecord task = tasks.get(taskId);
            if (task == null) {
                Intent base = new Intent(intent);
                base.setComponent(r.component);
                task = new TaskRecord(taskId, r.userId, affinity, base);
                tasks.put(taskId, task);
            }
            task.records.add(r);
            r.task = task;
            activities.put(token, r);
            Logger.debug(TAG, "activity created: %s in task %s", r, task);
        }
    }

    @Override
    public void onActivityDestroyed(int userId, IBinder token) {
        removeActivity(token);
    }

    @Override
    public void onActivityStopped(int userId, IBinder token) {
        synchronized (activities) {
            ActivityRecord r = activities.get(token);
            if (r != null) {
                r.resumed = false;
                r.idle = true;
            }
        }
    }

    @Override
    public boolean finishActivity(int userId, IBinder token) {
        return removeActivity(token) != null;
    }

    /**
     * Drops the activity, its task once empty, and the service connections it made.
     */
    private ActivityRecord removeActivity(IBinder token) {
        ActivityRecord r;
        synchronized (activities) {
            r = token != null ? activities.remove(token) : null;
            if (r == null) {
                return null;
            }
            r.finished = true;
            if (r.task != null) {
                r.task.records.remove(r);
                if (r.task.records.isEmpty()) {
                    tasks.remove(r.task.taskId);
                }
            }
        }
        for (ConnectionRecord c : new ArrayList<>(r.connections)) {
            removeConnection(c);
        }
        return r;
    }

    private ActivityRecord getActivity(IBinder token) {
        synchronized (activities) {
            return token != null ? activities.get(token) : null;
        }
    }

    @Override
    public GaiaTaskInfo getTaskInfo(int taskId) {
        synchronized (activities) {
            TaskRecord task = tasks.get(taskId);
            return task != null ? task.toTaskInfo() : null;
        }
    }

    /**
     * The activity that started the one of this token.
     */
    @Override
    public ComponentName getCallingActivity(int userId, IBinder token) {
        ActivityRecord r = getActivity(token);
        return r != null ? r.caller : null;
    }

    /**
     * The package of the activity that started the one of this token.
     */
    @Override
    public String getCallingPackage(int userId, IBinder token) {
        ComponentName caller = getCallingActivity(userId, token);
        return caller != null ? caller.getPackageName() : null;
    }

    /**
     * The package of the activity of this token.
     */
    @Override
    public String getPackageForToken(int userId, IBinder token) {
        ActivityRecord r = getActivity(token);
        return r != null ? r.info.packageName : null;
    }

    @Override
    public ComponentName getActivityClass(int userId, IBinder token) {
        ActivityRecord r = getActivity(token);
        return r != null ? r.component : null;
    }

    @Override
    public void clearTasks() {
        synchronized (activities) {
            tasks.clear();
        }
    }

    @Override
    public List<String> getTaskPackages(int taskId) {
        List<String> packages = new ArrayList<>();
        synchronized (activities) {
            TaskRecord task = tasks.get(taskId);
            if (task != null) {
                for (ActivityRecord r : task.records) {
                    if (!packages.contains(r.info.packageName)) {
                        packages.add(r.info.packageName);
                    }
                }
            }
        }
        return packages;
    }

    // ---------------------------------------------------------------- processes

    /**
     * The running process of this name for the package's vuid, or a new one in a free stub
     * process. Null when no stub process is free or the stub does not answer.
     */
    private ProcessRecordG startProcessIfNeeded(String processName, ApplicationInfo appInfo) {
        int vuid = appInfo.uid;
        synchronized (processes) {
            ProcessRecordG app = processes.getProcessByName(processName, vuid);
            if (app != null) {
                app.pkgList.add(appInfo.packageName);
                return app;
            }
            PackageSettingG ps = PackageRegistry.getInstance().getPackageSetting(appInfo.packageName);
            boolean isolated = ps != null && NativeLibraryHelperCompat.is64bitAbi(ps.supportedAbis);
            int vpid = processes.allocateVpid(isolated);
            if (vpid < 0) {
                Logger.error(TAG, "no stub process left for %s", processName);
                return null;
            }
            app = new ProcessRecordG(appInfo, processName, vuid, GaiaUserHandle.getVuserId(vuid), vpid, isolated);

            Bundle extras = new Bundle();
            extras.putString(IntentExtras.PROCESS_KEY, processName);
            extras.putString(IntentExtras.PKG_KEY, appInfo.packageName);
            extras.putInt(IntentExtras.VUID_KEY, vuid);
            extras.putInt(IntentExtras.VPID_KEY, vpid);
            Bundle result;
            try {
                Uri uri = Uri.parse("content://" + GaiaConstants.getIndexedProviderStub(vpid));
                result = context.getContentResolver().call(uri, GaiaConstants.InternalKeys.INIT_PROCESS_KEY, null, extras);
            } catch (Throwable e) {
                Logger.error(TAG, "start process %s failed", app, e);
                return null;
            }
            IBinder thread = result != null ? BundleCompat.getBinder(result, IntentExtras.CLIENT_KEY) : null;
            if (thread == null || result.getBoolean(IntentExtras.GUEST_PROCESS_CHANGED_KEY)) {
                Logger.error(TAG, "stub process of %s did not take it: %s", app, result);
                return null;
            }
            app.attach(thread, result.getInt(IntentExtras.PID_KEY));
            final ProcessRecordG started = app;
            try {
                thread.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Logger.info(TAG, "process died: %s", started);
                        cleanUpProcess(started);
                    }
                }, 0);
            } catch (RemoteException e) {
                return null;
            }
            processes.addProcess(app);
            return app;
        }
    }

    /**
     * Forgets the process and the services that ran in it.
     */
    private void cleanUpProcess(ProcessRecordG app) {
        processes.removeProcess(app);
        for (ServiceRecord r : processes.removeServicesOfProcess(app.vpid)) {
            r.removed = true;
            r.process = null;
        }
    }

    private ProcessRecordG getProcessByHostPid(int pid) {
        for (ProcessRecordG app : processes.getAllProcesses()) {
            if (app.pid == pid) {
                return app;
            }
        }
        return null;
    }

    /**
     * Kills the package's processes for the user, or for every user with -1.
     */
    public void killAppByPkg(String packageName, int userId) {
        StubActivityResolver.getInstance().remove(packageName);
        for (ProcessRecordG app : processes.getProcessesByPackage(packageName, userId)) {
            app.kill();
            cleanUpProcess(app);
        }
    }

    @Override
    public void killBackgroundProcess(String processName, int uid) {
        ProcessRecordG app = processes.getProcessByName(processName, uid);
        if (app != null) {
            app.kill();
            cleanUpProcess(app);
        }
    }

    @Override
    public void forceStopPackage(String packageName, int userId) {
        killAppByPkg(packageName, userId);
    }

    /**
     * The guest name of the process with this host pid.
     */
    @Override
    public String getProcessNameForPid(int pid) {
        ProcessRecordG app = getProcessByHostPid(pid);
        return app != null ? app.processName : null;
    }

    @Override
    public String getPackageForPid(int pid) {
        ProcessRecordG app = getProcessByHostPid(pid);
        return app != null ? app.appInfo.packageName : null;
    }

    @Override
    public boolean isGuestProcess(int pid) {
        return getProcessByHostPid(pid) != null;
    }

    @Override
    public List<String> getProcessPackages(int pid) {
        ProcessRecordG app = getProcessByHostPid(pid);
        return app != null ? new ArrayList<>(app.pkgList) : new ArrayList<String>();
    }

    /**
     * -1 for a pid that runs no guest.
     */
    @Override
    public int getProcessUid(int pid) {
        ProcessRecordG app = getProcessByHostPid(pid);
        return app != null ? app.uid : -1;
    }

    @Override
    public boolean isUidRunning(int vuid) {
        for (ProcessRecordG app : processes.getAllProcesses()) {
            if (app.uid == vuid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getProcessCount() {
        return processes.getAllProcesses().size();
    }

    /**
     * Starts the process a guest provider runs in; its vpid names the stub provider to reach it
     * through, -1 when it cannot run.
     */
    @Override
    public int startProcess(String packageName, String processName, int userId) {
        ApplicationInfo appInfo = GuestPackageManager.get().getApplicationInfo(packageName, 0, userId);
        if (appInfo == null) {
            return -1;
        }
        ProcessRecordG app = startProcessIfNeeded(processName, appInfo);
        return app != null ? app.vpid : -1;
    }

    /**
     * Guest providers are published by the stub provider of their process, not through here.
     */
    @Override
    public IBinder getContentProvider(int userId, ProviderInfo info) {
        Logger.warn(TAG, "no provider binder kept for %s", info.authority);
        return null;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int userId) {
        return GuestPackageManager.get().getApplicationInfo(packageName, 0, userId);
    }

    /**
     * An op intent for a process of the guests; error ops are logged against that process.
     */
    @Override
    public void deliverIntent(IBinder opTarget, Intent intent) {
        ProcessRecordG app = processes.getProcessByBinder(opTarget);
        Logger.error(TAG, "op(type:%s, code:%s) for %s: %s", intent.getIntExtra("opType", 0),
                intent.getIntExtra("opCode", 0), app, intent.getStringExtra("msg"));
    }

    /**
     * Calls carry no method the supervisor knows; each is logged and answered with 0.
     */
    @Override
    public int callRemote(Bundle data) {
        Logger.warn(TAG, "callRemote: %s", data);
        return 0;
    }

    /**
     * The guest target the next start of the calling process is made for.
     */
    @Override
    public void setPackageTarget(int targetId) {
        this.targetId = targetId;
        Logger.verbose(TAG, "target of next start: %s", targetId);
    }

    // ---------------------------------------------------------------- services

    private ServiceInfo resolveService(Intent service, int userId) {
        ResolveInfo ri = GuestPackageManager.get().resolveService(service, service.getType(), 0, userId);
        return ri != null ? ri.serviceInfo : null;
    }

    /**
     * The record of the service the intent names, with its process running and the service
     * created there. Null when it does not resolve or its process cannot run.
     */
    private ServiceRecord bringUpService(Intent service, int userId) {
        ServiceInfo si = resolveService(service, userId);
        if (si == null) {
            return null;
        }
        ServiceRecord r;
        synchronized (processes) {
            r = processes.getServiceRecord(si, false);
            if (r == null) {
                r = new ServiceRecord(si, userId);
                processes.registerService(r);
            }
        }
        if (r.process == null) {
            ProcessRecordG app = startProcessIfNeeded(si.processName, si.applicationInfo);
            if (app == null) {
                return null;
            }
            r.process = app;
        }
        if (!r.created) {
            ServiceScheduler.createService(r.process.getClient(), r, r.serviceInfo, 0);
            r.created = true;
        }
        return r;
    }

    /**
     * Unbinds and destroys the service; its connections are told it is gone.
     */
    private void bringDownService(ServiceRecord r) {
        for (int i = r.connections.size() - 1; i >= 0; i--) {
            for (ConnectionRecord c : new ArrayList<>(r.connections.valueAt(i))) {
                ServiceConnectionProxy.notifyConnected(c.connection, r.name, null, true);
            }
        }
        if (r.process != null && r.created) {
            for (int i = r.bindings.size() - 1; i >= 0; i--) {
                IntentBindRecord b = r.bindings.valueAt(i);
                if (b.bound) {
                    ServiceScheduler.unbindService(r.process.getClient(), r, b.filterComparison.getIntent());
                }
            }
            ServiceScheduler.stopService(r.process.getClient(), r);
        }
        r.removed = true;
        processes.removeService(r);
    }

    /**
     * The intent that starts the stub service of the guest service's process; starting it keeps
     * that process running. Null when the service does not resolve or cannot run.
     */
    @Override
    public Intent getStubServiceIntent(Intent service, int userId) {
        ServiceInfo si = resolveService(service, userId);
        if (si == null) {
            return null;
        }
        ProcessRecordG app = startProcessIfNeeded(si.processName, si.applicationInfo);
        if (app == null) {
            return null;
        }
        ServiceRecord r = processes.getServiceRecord(si, false);
        return new StubServiceRecord(ComponentUtils.toComponentName(si), userId, r).toIntent(app.vpid);
    }

    /**
     * Starts the service; null when it does not resolve or cannot run.
     */
    @Override
    public ComponentName startService(IBinder caller, Intent service, int userId) {
        ServiceRecord r = bringUpService(service, userId);
        if (r == null) {
            return null;
        }
        r.started = true;
        r.lastStartId++;
        r.lastActivityTime = SystemClock.elapsedRealtime();
        ServiceScheduler.sendServiceArgs(r.process.getClient(), r, false, r.lastStartId, 0, service);
        return r.name;
    }

    /**
     * Stops the service; it is destroyed unless a connection keeps it. 1 when it was running, 0
     * otherwise.
     */
    @Override
    public int stopService(IBinder caller, Intent service, int userId) {
        ServiceInfo si = resolveService(service, userId);
        ServiceRecord r = si != null ? processes.getServiceRecord(si, false) : null;
        if (r == null) {
            return 0;
        }
        r.started = false;
        if (!r.hasAutoCreateConnections()) {
            bringDownService(r);
        }
        return 1;
    }

    /**
     * stopSelf of a guest service: a non-negative start id stops it only if it is the last one
     * given.
     */
    @Override
    public boolean stopServiceToken(ComponentName component, IBinder token, int startId, int userId) {
        if (!(token instanceof ServiceRecord)) {
            return false;
        }
        ServiceRecord r = (ServiceRecord) token;
        if (startId >= 0 && startId != r.lastStartId) {
            return false;
        }
        r.started = false;
        if (!r.hasAutoCreateConnections()) {
            bringDownService(r);
        }
        return true;
    }

    /**
     * Whether the token is a live guest service of this supervisor.
     */
    @Override
    public boolean isTokenValid(IBinder token) {
        return token instanceof ServiceRecord && !((ServiceRecord) token).removed;
    }

    /**
     * Records the connection; it gets the service's binder at once when the service has
     * published it, otherwise once it does. Without BIND_AUTO_CREATE only a running service is
     * bound. 1 when bound, 0 otherwise.
     */
    @Override
    public int bindService(IBinder caller, IBinder token, Intent service, IServiceConnection connection, int flags,
                           int userId) {
        ServiceRecord r;
        if ((flags & Context.BIND_AUTO_CREATE) != 0) {
            r = bringUpService(service, userId);
        } else {
            ServiceInfo si = resolveService(service, userId);
            r = si != null ? processes.getServiceRecord(si, false) : null;
        }
        if (r == null) {
            return 0;
        }
        ProcessRecordG callerApp = caller != null ? processes.getProcessByBinder(caller) : null;
        IntentBindRecord b = r.retrieveIntent(service);
        AppBindingRecord a = b.connections.get(callerApp);
        if (a == null) {
            a = new AppBindingRecord(r, b, callerApp);
            b.connections.put(callerApp, a);
        }
        ConnectionRecord c = new ConnectionRecord(a, getActivity(token), connection, flags);
        processes.addConnection(c);
        r.lastActivityTime = SystemClock.elapsedRealtime();

        if (b.binder != null) {
            ServiceConnectionProxy.notifyConnected(connection, r.name, b.binder, false);
        } else if (!b.executing) {
            b.executing = true;
            ServiceScheduler.bindService(r.process.getClient(), r, b.filterComparison.getIntent(), false, 0);
        }
        return 1;
    }

    /**
     * Drops every connection of this binder. False when there was none.
     */
    @Override
    public boolean unbindService(IServiceConnection connection) {
        ArrayList<ConnectionRecord> clist = processes.getConnections(connection);
        if (clist == null || clist.isEmpty()) {
            return false;
        }
        for (ConnectionRecord c : new ArrayList<>(clist)) {
            removeConnection(c);
        }
        return true;
    }

    /**
     * The service is unbound from an intent no client holds any more, and destroyed once neither
     * a start nor a connection keeps it.
     */
    private void removeConnection(ConnectionRecord c) {
        processes.removeConnection(c);
        ServiceRecord r = c.binding.service;
        IntentBindRecord b = c.binding.intent;
        if (b.connections.size() == 0 && b.bound && r.process != null) {
            b.bound = false;
            b.binder = null;
            ServiceScheduler.unbindService(r.process.getClient(), r, b.filterComparison.getIntent());
        }
        if ((c.flags & Context.BIND_AUTO_CREATE) != 0 && !r.started && !r.removed
                && !r.hasAutoCreateConnections()) {
            bringDownService(r);
        }
    }

    /**
     * The guest service published its binder for the intent: every connection to that intent
     * gets it.
     */
    @Override
    public void publishService(IBinder token, Intent intent, IBinder service) {
        if (!(token instanceof ServiceRecord)) {
            return;
        }
        ServiceRecord r = (ServiceRecord) token;
        IntentBindRecord b = r.bindings.get(new Intent.FilterComparison(intent));
        if (b == null) {
            return;
        }
        b.binder = service;
        b.bound = true;
        b.executing = false;
        // a connection may unbind from its connected, or from another thread meanwhile
        ArrayList<ConnectionRecord> found = new ArrayList<>();
        for (int i = r.connections.size() - 1; i >= 0; i--) {
            for (ConnectionRecord c : r.connections.valueAt(i)) {
                if (c.binding.intent == b) {
                    found.add(c);
                }
            }
        }
        for (ConnectionRecord c : found) {
            ServiceConnectionProxy.notifyConnected(c.connection, r.name, service, false);
        }
    }

    /**
     * The guest service finished unbinding the intent and tells whether to rebind it.
     */
    @Override
    public void unbindFinished(IBinder token, Intent intent, boolean doRebind) {
        if (!(token instanceof ServiceRecord)) {
            return;
        }
        IntentBindRecord b = ((ServiceRecord) token).bindings.get(new Intent.FilterComparison(intent));
        if (b != null) {
            b.doRebind = doRebind;
            b.executing = false;
        }
    }

    /**
     * The guest service finished a create, start or stop.
     */
    @Override
    public void serviceDoneExecuting(IBinder token, int type, int startId, int res) {
        if (token instanceof ServiceRecord) {
            ((ServiceRecord) token).lastActivityTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public IBinder peekService(Intent service, int userId) {
        ServiceInfo si = resolveService(service, userId);
        ServiceRecord r = si != null ? processes.getServiceRecord(si, false) : null;
        IntentBindRecord b = r != null ? r.bindings.get(new Intent.FilterComparison(service)) : null;
        return b != null ? b.binder : null;
    }

    @Override
    public ParceledListSliceG getRunningServices(int maxNum, int flags, int userId) {
        return processes.getRunningServices(maxNum, flags, userId);
    }

    @Override
    public void setServiceForeground(ComponentName component, IBinder token, int id, Notification notification,
                                     boolean removeNotification, int userId) {
        if (!(token instanceof ServiceRecord)) {
            return;
        }
        ServiceRecord r = (ServiceRecord) token;
        r.foregroundId = removeNotification ? 0 : id;
        r.foregroundNoti = removeNotification ? null : notification;
    }

    // ---------------------------------------------------------------- broadcasts

    /**
     * The supervisor keeps no sticky broadcasts, so there is none to return.
     */
    @Override
    public Intent registerReceiver(Intent intent, IIntentReceiver receiver, String packageName, int vuid, int vpid) {
        return null;
    }

    @Override
    public Intent redirectBroadcastIntent(Intent intent, int userId) {
        return wrapBroadcast(intent, userId);
    }

    /**
     * The host broadcast a guest broadcast travels as. One for a component gets that
     * component's own action and nothing else to match; any other keeps what it matches by and
     * gets the protected form of its action. Both carry the guest intent, the user, and the
     * component or package they are meant for.
     */
    private static Intent wrapBroadcast(Intent intent, int userId) {
        Intent wrapper;
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            wrapper = new Intent(IntentSanitizer.buildComponentAction(cn.getPackageName(), cn.getClassName()));
            wrapper.setFlags(intent.getFlags());
            wrapper.putExtra(IntentExtras.COMPONENT_NAME_KEY, cn);
        } else {
            wrapper = new Intent(intent);
            wrapper.setPackage(null);
            if (intent.getAction() != null) {
                IntentFilter protect = new IntentFilter(intent.getAction());
                IntentSanitizer.sanitize(protect);
                wrapper.setAction(protect.getAction(0));
            }
        }
        String pkg = cn != null ? cn.getPackageName() : intent.getPackage();
        if (pkg != null) {
            wrapper.putExtra(IntentExtras.TARGET_PKG_KEY, pkg);
        }
        wrapper.putExtra(IntentExtras.INTENT_KEY, intent);
        wrapper.putExtra(IntentExtras.USER_ID_KEY, userId);
        return wrapper;
    }

    /**
     * Sends a guest broadcast from the supervisor, to one user or, with VUSER_ALL, to each.
     */
    public void sendBroadcastAsUser(Intent intent, int userId) {
        if (userId == GaiaUserHandle.VUSER_ALL) {
            for (int user : UserManagerService.get().getUserIds()) {
                context.sendBroadcast(wrapBroadcast(intent, user));
            }
        } else {
            context.sendBroadcast(wrapBroadcast(intent, userId));
        }
    }

    /**
     * Runs the guest's static receiver on the broadcast a StaticReceiver caught, with the
     * broadcast's pending result, on the code of the guest package. A receiver that calls goAsync
     * finishes the result itself. False, leaving the result to the caller, when the package is
     * not installed for the user or the receiver cannot run.
     */
    public boolean handleStaticBroadcast(int vuid, ActivityInfo info, Intent intent, PendingResultData result) {
        Intent guestIntent = intent.getParcelableExtra(IntentExtras.INTENT_KEY);
        if (guestIntent == null) {
            // a system broadcast that a receiver's own filter caught
            guestIntent = new Intent(intent);
            IntentSanitizer.sanitize(guestIntent);
        } else {
            guestIntent = new Intent(guestIntent);
        }
        guestIntent.setComponent(new ComponentName(info.packageName, info.name));
        int userId = GaiaUserHandle.getVuserId(vuid);
        if (GuestPackageManager.get().getApplicationInfo(info.packageName, 0, userId) == null) {
            return false;
        }
        Context packageContext = ClientContext.get().getPackageContext(info.packageName);
        if (packageContext == null) {
            return false;
        }
        try {
            guestIntent.setExtrasClassLoader(packageContext.getClassLoader());
            BroadcastReceiver receiver = (BroadcastReceiver) packageContext.getClassLoader()
                    .loadClass(info.name).newInstance();
            receiver.setPendingResult(result.pendingResult);
            receiver.onReceive(packageContext, guestIntent);
            BroadcastReceiver.PendingResult left = receiver.getPendingResult();
            if (left != null) {
                left.finish();
            }
            return true;
        } catch (Throwable e) {
            Logger.error(TAG, "receiver %s failed on %s", info.name, guestIntent, e);
            return false;
        }
    }

    // ---------------------------------------------------------------- pending intents

    /**
     * The uuid of the guest's pending intent; equal requests of one process share it.
     */
    @Override
    public String getIntentSender(int type, int userId, String packageName, String resultWho, int requestCode,
                                  Intent[] intents, String[] resolvedTypes, int flags) {
        int pid = Binder.getCallingPid();
        ProcessRecordG app = getProcessByHostPid(pid);
        PendingIntentRecord record = pendingRecords.obtainRecord(userId, pid, packageName,
                app != null ? app.processName : null, flags, intents, resolvedTypes, requestCode);
        return record.getUuid();
    }

    /**
     * Ties the host pending intent made for the uuid to it and to its creator package.
     */
    @Override
    public void bindIntentSender(IBinder sender, String packageName, String key) {
        pendingRecords.bindUuid(key, packageName, sender);
    }

    /**
     * What a guest adds when it starts the pending intent: its fill-in intent, result target,
     * request code, flag mask and flag values.
     */
    @Override
    public void putIntentSenderInfo(IBinder sender, Intent intent, IBinder resultTo, String resolvedType,
                                    int requestCode, int flagsMask, int flagsValues) {
        pendingRecords.putInfo(sender, intent, resultTo, resolvedType, requestCode, flagsMask, flagsValues);
    }

    @Override
    public String getCallerPackage(IBinder sender) {
        PendingIntentRecord record = pendingRecords.findByBinder(sender);
        return record != null ? record.getCallerPackage() : null;
    }

    /**
     * The vuid of the pending intent's creator, -1 when unknown.
     */
    @Override
    public int getCallerUid(IBinder sender) {
        PendingIntentRecord record = pendingRecords.findByBinder(sender);
        PackageSettingG ps = record != null
                ? PackageRegistry.getInstance().getPackageSetting(record.getPackageName()) : null;
        return ps != null ? GaiaUserHandle.getVuid(record.getUserId(), ps.appId) : -1;
    }

    /**
     * The host pending intent was cancelled.
     */
    @Override
    public void releaseToken(IBinder token) {
        pendingRecords.removeByBinder(token);
    }

    // ---------------------------------------------------------------- badges

    @Override
    public void registerBadgerChangeListener(BadgerChangeListener listener) {
        badgerListeners.register(listener);
    }

    /**
     * Passes the badge to every registered listener.
     */
    @Override
    public void setBadgeInfo(BadgerInfo info) {
        List<BadgerInfo> infos = Collections.singletonList(info);
        synchronized (badgerListeners) {
            int n = badgerListeners.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    badgerListeners.getBroadcastItem(i).onBadgesChanged(infos);
                } catch (RemoteException e) {
                    Logger.warn(TAG, "badge listener gone", e);
                }
            }
            badgerListeners.finishBroadcast();
        }
    }
}

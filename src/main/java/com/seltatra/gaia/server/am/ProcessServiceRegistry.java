/*
 * Keeps the in-memory tables of virtual processes and of services with their client connections,
 * each group under its own read-write lock: processLock for the process indexes and counters,
 * serviceLock for the service map and the global connection index. Processes are indexed by name
 * plus uid, by pid and by client binder. addProcess and the two remove methods keep the three
 * indexes in step, and the name-map helpers keep the per-kind counts balanced. allocateVpid hands
 * out free vpids from two separate ranges, and getAvailableCount reports the room left in them.
 * addConnection links one connection into several records at once, and removeConnection unlinks
 * it.
 */
package com.seltatra.gaia.server.am;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.SparseArray;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.collection.ArrayMap;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ParceledListSliceG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ProcessServiceRegistry {
    private static final String TAG = GaiaConstants.getClassTag(ProcessServiceRegistry.class);

    /**
     * Created eagerly in the static initializer, so every caller of getInstance shares one
     * registry and its locks.
     */
    private static final ProcessServiceRegistry INSTANCE;

    static {
        INSTANCE = new ProcessServiceRegistry();
    }

    public static ProcessServiceRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Guards processesByName, processesById, processesByBinder, the two counts and the two vpid
     * cursors; each access below takes it, with the write lock for changes.
     */
    private final ReentrantReadWriteLock processLock;
    /**
     * Keyed by process name and uid, and holds one record per pair; insertProcessLocked evicts an
     * older record under the same pair.
     */
    private final UserKeyedMap<String, ProcessRecordG> processesByName;
    private final SparseArray<ProcessRecordG> processesById;
    private final HashMap<IBinder, ProcessRecordG> processesByBinder;
    /**
     * Counts of records in processesByName, split by isIsolated. They change only in
     * insertProcessLocked and removeProcessLocked and feed getAvailableCount.
     */
    private int regularCount;
    private int isolatedCount;
    /**
     * Last vpid handed out in each range; allocateVpid starts its search just after it. With the
     * starting values, the first regular vpid returned is 1 and the first isolated one is 201, if
     * free.
     */
    private int regularVpidCursor;
    private int isolatedVpidCursor;

    /**
     * Held by the service methods below, including while addConnection and removeConnection edit
     * the connection lists kept inside the service, binding and activity records.
     */
    private final ReentrantReadWriteLock serviceLock;
    private final UserKeyedMap<ComponentName, ServiceRecord> servicesByComponent;
    /**
     * Maps each client connection binder to all its ConnectionRecords across services; a list
     * exists only while it is non-empty.
     */
    private final ArrayMap<IBinder, ArrayList<ConnectionRecord>> connectionsByBinder;

    private ProcessServiceRegistry() {
        processLock = new ReentrantReadWriteLock();
        processesByName = new UserKeyedMap<>();
        processesById = new SparseArray<>();
        processesByBinder = new HashMap<>();

        isolatedCount = 0;
        regularCount = 0;
        regularVpidCursor = 0;
        isolatedVpidCursor = 200;

        serviceLock = new ReentrantReadWriteLock();
        servicesByComponent = new UserKeyedMap<>();
        connectionsByBinder = new ArrayMap<>();
    }

    public ProcessRecordG getProcessById(int vpid) {
        ReentrantReadWriteLock.ReadLock lock = processLock.readLock();
        lock.lock();
        try {
            return processesById.get(vpid);
        } finally {
            lock.unlock();
        }
    }

    public ProcessRecordG getProcessByName(String processName, int vuid) {
        ReentrantReadWriteLock.ReadLock lock = processLock.readLock();
        lock.lock();
        try {
            return processesByName.get(processName, vuid);
        } finally {
            lock.unlock();
        }
    }

    public ProcessRecordG getProcessByBinder(IBinder b) {
        ReentrantReadWriteLock.ReadLock lock = processLock.readLock();
        lock.lock();
        try {
            return processesByBinder.get(b);
        } finally {
            lock.unlock();
        }
    }

    /**
     * process.getClient() must be non-null, since its binder becomes a key; a record already
     * stored under the same pid or binder is replaced by put.
     */
    public void addProcess(ProcessRecordG process) {
        ReentrantReadWriteLock.WriteLock lock = processLock.writeLock();
        lock.lock();
        try {
            // Runs first, so any previous record with the same name and uid leaves the name map
            // and the counts before the new one is counted.
            insertProcessLocked(process);
            processesById.put(process.getPid(), process);
            processesByBinder.put(process.getClient().asBinder(), process);
            Logger.debug(TAG, "ProcessRecord %s was added", process);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the removed record, or null with nothing changed when no record has that vpid.
     */
    public ProcessRecordG removeProcessById(int vpid) {
        ProcessRecordG process = null;

        ReentrantReadWriteLock.WriteLock lock = processLock.writeLock();
        lock.lock();
        try {
            process = processesById.get(vpid);
            if (process != null) {
                removeProcessLocked(process);
                processesById.remove(process.getPid());
                // The binder index is touched only for a record that has a client.
                if (null != process.getClient()) {
                    processesByBinder.remove(process.getClient().asBinder());
                }
                Logger.info(TAG, "ProcessRecord %s was removed", process);
            }
        } finally {
            lock.unlock();
        }

        return process;
    }

    /**
     * Does not check that the record is still registered; removing keys that are absent leaves the
     * maps unchanged.
     */
    public void removeProcess(ProcessRecordG process) {
        ReentrantReadWriteLock.WriteLock lock = processLock.writeLock();
        lock.lock();
        try {
            removeProcessLocked(process);
            processesById.remove(process.getPid());
            if (null != process.getClient()) {
                processesByBinder.remove(process.getClient().asBinder());
            }
            Logger.info(TAG, "ProcessRecord %s was removed", process);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Caller must hold the process write lock. Adds the record to the name map and bumps the count
     * for its kind, first evicting any record registered under the same name and uid; a record
     * there that is not equal is killed before eviction.
     */
    private void insertProcessLocked(ProcessRecordG process) {
        ProcessRecordG existProcess = processesByName.get(process.processName, process.uid);
        if (existProcess != null) {
            // vpid changed
            if (!process.equals(existProcess)) {
                Logger.error(TAG, "NEVER HAPPEN: %s changed to %s, vpid changed", existProcess, process);
                existProcess.kill();
            }
            // Runs for an equal record too, so re-adding the same record does not count it twice:
            // the decrement here cancels the increment below.
            removeProcessLocked(existProcess);
        }
        processesByName.put(process.processName, process.uid, process);
        if (process.isIsolated()) {
            ++isolatedCount;
        } else {
            ++regularCount;
        }
    }

    /**
     * Caller must hold the process write lock. Removes the name entry and decrements the count for
     * its kind only when the stored record has the same pid; a missing entry changes nothing.
     */
    private void removeProcessLocked(ProcessRecordG process) {
        ProcessRecordG existProcess = processesByName.remove(process.processName, process.uid);
        if (null != existProcess) {
            // The name now belongs to another record: put it back
            if (existProcess.getPid() != process.getPid()) {
                processesByName.put(existProcess.processName, existProcess.uid, existProcess);
                // Returning here skips the decrement, because the stored record is still counted.
                return;
            }
            if (existProcess.isIsolated()) {
                --isolatedCount;
            } else {
                --regularCount;
            }
        }
    }

    private void doCleanup() {
    }

    private void cleanup() {
        ReentrantReadWriteLock.WriteLock lock = processLock.writeLock();
        lock.lock();
        try {
            doCleanup();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the free slots left in a range: the isolated range 200..250 holds 51 vpids and the
     * regular range 0..63 holds 64, minus the records of that kind in the name map. For example, 3
     * regular records leave 61.
     */
    public int getAvailableCount(boolean isIsolated) {
        cleanup();

        ReentrantReadWriteLock.ReadLock lock = processLock.readLock();
        lock.lock();
        try {
            if (isIsolated) {
                return 51 - isolatedCount;
            } else {
                return 64 - regularCount;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a vpid that no registered record uses, taken from 200..250 for isolated processes or
     * 0..63 for regular ones, and stores it as that range's cursor; returns -1 when the search
     * comes back round to the cursor.
     */
    public int allocateVpid(boolean isIsolated) {
        cleanup();

        int start;
        int end;

        ReentrantReadWriteLock.WriteLock lock = processLock.writeLock();
        lock.lock();
        if (isIsolated) {
            start = 200;
            end = 250;
        } else {
            start = 0;
            end = 63;
        }
        try {
            // Snapshot of the vpids in use, taken under the write lock, so no concurrent
            // allocateVpid or addProcess can change the set during the search.
            HashSet<Integer> usedVpids = new LinkedHashSet<Integer>();
            for (int i = processesById.size(); i-- > 0; ) {
                ProcessRecordG process = processesById.valueAt(i);
                usedVpids.add(process.vpid);
            }
            int loopLimit = isIsolated ? isolatedVpidCursor : regularVpidCursor;
            int loopCursor = loopLimit;
            Logger.verbose(TAG, "now search in [%s,%s](end:%s) with used vpids: %s", start, end, loopLimit, usedVpids);
            // Search circularly from the last allocated vpid for a free one
            for (; ; ) {
                // The limit check comes before the wrap. Example: regular cursor 5 with 6..63 and
                // 0..4 all used: the cursor runs from 6 to 63, 64 wraps to 0, it then runs from 0
                // to 4, and reaching 5 returns -1 without testing 5 itself.
                ++loopCursor;
                if (loopCursor == loopLimit) {
                    return -1;
                }
                if (loopCursor > end) {
                    loopCursor = start;
                }

                if (!usedVpids.contains(loopCursor)) {
                    break;
                }
            }
            // Storing the result makes the next search start after it, so vpids rotate through the
            // range instead of reusing the lowest free one.
            if (isIsolated) {
                isolatedVpidCursor = loopCursor;
            } else {
                regularVpidCursor = loopCursor;
            }
            return loopCursor;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds a new list on each call and leaves out records whose vpid is negative.
     */
    public List<ProcessRecordG> getAllProcesses() {
        ReentrantReadWriteLock.ReadLock lock = processLock.readLock();
        lock.lock();
        try {
            List<ProcessRecordG> processes = new ArrayList<ProcessRecordG>();
            for (int i = 0; i < processesById.size(); ++i) {
                ProcessRecordG process = processesById.valueAt(i);
                if (process.vpid >= 0) {
                    processes.add(process);
                }
            }
            return processes;
        } finally {
            lock.unlock();
        }
    }

    /**
     * A userId of -1 matches every user. A process matches when its pkgList contains the package, so
     * one process can be returned for several packages.
     */
    public List<ProcessRecordG> getProcessesByPackage(String packageName, int userId) {
        ReentrantReadWriteLock.ReadLock lock = processLock.readLock();
        lock.lock();
        try {
            List<ProcessRecordG> processes = new ArrayList<ProcessRecordG>();

            for (UserKeyedMap.EntryIterator<String, ProcessRecordG> iter = processesByName.iterator();
                 iter.hasNext(); ) {
                ProcessRecordG process = iter.next();
                if (userId != -1 && process.userId != userId) {
                    continue;
                }
                if (process.pkgList.contains(packageName)) {
                    processes.add(process);
                }
            }
            return processes;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlinks each service whose process has this pid and returns the removed records; services
     * with no process stay. Only the service lock is taken.
     */
    public List<ServiceRecord> removeServicesOfProcess(int vpid) {
        List<ServiceRecord> services = new LinkedList<ServiceRecord>();

        ReentrantReadWriteLock.WriteLock lock = serviceLock.writeLock();
        lock.lock();
        try {
            for (UserKeyedMap.EntryIterator<ComponentName, ServiceRecord> iter = servicesByComponent.iterator();
                 iter.hasNext(); ) {
                ServiceRecord record = iter.next();
                if (null != record.process && record.process.getPid() == vpid) {
                    services.add(record);
                    // Removal goes through the iterator so the map is not changed behind the
                    // running iteration.
                    iter.remove();
                }
            }
        } finally {
            lock.unlock();
        }

        return services;
    }

    /**
     * Builds the same component and virtual-user key that registerService uses, so it finds the
     * record registered from the same ServiceInfo.
     */
    public ServiceRecord getServiceRecord(ServiceInfo s, boolean includeRemoved) {
        return findService(ComponentUtils.toComponentName(s), GaiaUserHandle.getVuserId(s.applicationInfo.uid), includeRemoved);
    }

    public ServiceRecord findService(ComponentName name, int userId, boolean includeRemoved) {
        ReentrantReadWriteLock.ReadLock lock = serviceLock.readLock();
        lock.lock();
        try {
            ServiceRecord r = servicesByComponent.get(name, userId);
            if (r == null) {
                return null;
            }
            // A record flagged removed is still in the map; includeRemoved decides whether the
            // caller sees it.
            if (r.removed && !includeRemoved) {
                return null;
            }

            return r;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Yields null when the binder has no connections, because removeConnection drops lists once
     * they are empty.
     */
    public ArrayList<ConnectionRecord> getConnections(IServiceConnection connection) {
        ReentrantReadWriteLock.ReadLock lock = serviceLock.readLock();
        lock.lock();
        try {
            return connectionsByBinder.get(connection.asBinder());
        } finally {
            lock.unlock();
        }
    }

    /**
     * A later record for the same component and virtual user replaces the earlier one.
     */
    public void registerService(ServiceRecord r) {
        ReentrantReadWriteLock.WriteLock lock = serviceLock.writeLock();
        lock.lock();
        try {
            servicesByComponent.put(ComponentUtils.toComponentName(r.serviceInfo), GaiaUserHandle.getVuserId(r.serviceInfo.applicationInfo.uid), r);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Derives the key the same way registerService does, so it removes whatever record is stored
     * for r's component and user, even if it is a different object.
     */
    public void removeService(ServiceRecord r) {
        unregisterService(ComponentUtils.toComponentName(r.serviceInfo), GaiaUserHandle.getVuserId(r.serviceInfo.applicationInfo.uid));
    }

    public void unregisterService(ComponentName name, int userId) {
        ReentrantReadWriteLock.WriteLock lock = serviceLock.writeLock();
        lock.lock();
        try {
            servicesByComponent.remove(name, userId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * One ConnectionRecord is linked into up to four places: the service's per-binder list, the
     * app binding, the optional activity, and the global per-binder index. removeConnection must
     * unlink it from the same places. Per-binder lists are created on first use.
     */
    public void addConnection(ConnectionRecord c) {
        ReentrantReadWriteLock.WriteLock lock = serviceLock.writeLock();
        lock.lock();
        try {
            IBinder binder = c.connection.asBinder();
            AppBindingRecord appBinding = c.binding;
            ServiceRecord srcService = appBinding.service;
            ArrayList<ConnectionRecord> clist = srcService.connections.get(binder);
            if (clist == null) {
                clist = new ArrayList<ConnectionRecord>();
                srcService.connections.put(binder, clist);
            }
            clist.add(c);
            appBinding.connections.add(c);
            if (c.activity != null) {
                c.activity.connections.add(c);
            }

            clist = connectionsByBinder.get(binder);
            if (null == clist) {
                clist = new ArrayList<ConnectionRecord>();
                connectionsByBinder.put(binder, clist);
            }
            clist.add(c);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Per-binder lists that become empty are removed, so lookups yield null rather than an empty
     * list. When the app binding has no connections left, its client is dropped from intent.connections.
     * Missing entries are skipped.
     */
    public void removeConnection(ConnectionRecord c) {
        ReentrantReadWriteLock.WriteLock lock = serviceLock.writeLock();
        lock.lock();
        try {
            IBinder binder = c.connection.asBinder();
            AppBindingRecord appBinding = c.binding;
            ServiceRecord srcService = appBinding.service;
            ArrayList<ConnectionRecord> clist = srcService.connections.get(binder);
            if (clist != null) {
                clist.remove(c);
                if (clist.size() == 0) {
                    srcService.connections.remove(binder);
                }
            }
            appBinding.connections.remove(c);
            if (appBinding.connections.size() == 0) {
                appBinding.intent.connections.remove(appBinding.client);
            }
            if (c.activity != null) {
                c.activity.connections.remove(c);
            }

            clist = connectionsByBinder.get(binder);
            if (clist != null) {
                clist.remove(c);
                if (clist.size() == 0) {
                    connectionsByBinder.remove(binder);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only services with a process belonging to userId are listed. clientCount is the number of
     * distinct connection binders, not of ConnectionRecords. process and clientPackage stay unset
     * when the pid has no registered record.
     */
    public ParceledListSliceG<ActivityManager.RunningServiceInfo> getRunningServices(int maxCount, int flags, int userId) {
        ReentrantReadWriteLock.ReadLock lock = serviceLock.readLock();
        lock.lock();
        try {
            final List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>(servicesByComponent.size());
            for (UserKeyedMap.EntryIterator<ComponentName, ServiceRecord> iter = servicesByComponent.iterator();
                 iter.hasNext(); ) {
                ServiceRecord r = iter.next();
                if (r.process == null || r.process.userId != userId) {
                    continue;
                }

                final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                // uid and pid come from the service's own process record, while the process name
                // and package need the record registered under that pid.
                info.uid = r.process.uid;
                info.pid = r.process.getPid();
                // Takes the process read lock while the service read lock is held, so on this path
                // the service lock is acquired before the process lock.
                ProcessRecordG proc = getProcessById(info.pid);
                if (null != proc) {
                    info.process = proc.processName;
                    info.clientPackage = proc.appInfo.packageName;
                }
                info.activeSince = r.activeSince;
                info.lastActivityTime = r.lastActivityTime;
                info.clientCount = r.connections.size();
                info.service = ComponentUtils.toComponentName(r.serviceInfo);
                info.started = r.started;

                services.add(info);
            }
            return new ParceledListSliceG<ActivityManager.RunningServiceInfo>(services);
        } finally {
            lock.unlock();
        }
    }
}

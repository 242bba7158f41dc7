package com.seltatra.gaia.server.am;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;

import com.seltatra.gaia.naked.victims.android.app.ApplicationThreadNativeN;
import com.seltatra.gaia.naked.victims.android.app.IApplicationThreadN;

import java.util.HashSet;
import java.util.Set;

/**
 * One guest process as the supervisor sees it: a stub process of the host, numbered by its vpid,
 * running a guest's process for one vuid. Records are equal when their vpids are.
 */
public final class ProcessRecordG {
    public final ApplicationInfo appInfo;
    public final String processName;
    /** The vuid the process runs as. */
    public final int uid;
    public final int userId;
    public final int vpid;
    /** The packages whose code runs in the process. */
    public final Set<String> pkgList = new HashSet<>();
    /** The host's pid of the process, once it has started. */
    public int pid;

    private final boolean isolated;
    private IInterface client;

    ProcessRecordG(ApplicationInfo appInfo, String processName, int vuid, int userId, int vpid, boolean isolated) {
        this.appInfo = appInfo;
        this.processName = processName;
        this.uid = vuid;
        this.userId = userId;
        this.vpid = vpid;
        this.isolated = isolated;
        pkgList.add(appInfo.packageName);
    }

    /**
     * The binder a started process hands back is its application thread.
     */
    void attach(IBinder thread, int pid) {
        this.pid = pid;
        this.client = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? IApplicationThreadN.O26.Stub.asInterface.call(thread)
                : ApplicationThreadNativeN.G.asInterface.call(thread);
    }

    /**
     * The vpid, which indexes the process in ProcessServiceRegistry.
     */
    public int getPid() {
        return vpid;
    }

    public IInterface getClient() {
        return client;
    }

    /**
     * Whether the process runs in the 64-bit helper, whose stub processes have their own vpids.
     */
    public boolean isIsolated() {
        return isolated;
    }

    public void kill() {
        if (pid > 0) {
            Process.killProcess(pid);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProcessRecordG && ((ProcessRecordG) o).vpid == vpid;
    }

    @Override
    public int hashCode() {
        return vpid;
    }

    @Override
    public String toString() {
        return "ProcessRecordG(" + processName + ", vuid:" + uid + ", vpid:" + vpid + ", pid:" + pid + ")";
    }
}

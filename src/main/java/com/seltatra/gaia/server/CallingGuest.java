package com.seltatra.gaia.server;

import android.os.Binder;

import com.seltatra.gaia.server.am.ProcessRecordG;
import com.seltatra.gaia.server.am.ProcessServiceRegistry;

/**
 * The guest a supervisor service is called by, found from the binder's calling pid among the
 * guest processes the activity manager has started.
 */
public class CallingGuest {
    public final int vuid;
    public final String packageName;

    CallingGuest(int vuid, String packageName) {
        this.vuid = vuid;
        this.packageName = packageName;
    }

    /**
     * Null when the caller is not a running guest process.
     */
    public static CallingGuest get() {
        int pid = Binder.getCallingPid();
        for (ProcessRecordG process : ProcessServiceRegistry.getInstance().getAllProcesses()) {
            if (process.pid == pid) {
                return new CallingGuest(process.uid, process.appInfo.packageName);
            }
        }
        return null;
    }
}

/*
 * Asks the process task manager provider to kill all old guest processes. It repeats the request
 * against a second, 64-suffixed provider only when a particular helper package is installed on the
 * host. Any exception is logged rather than thrown, so callers are never interrupted by a failed
 * request.
 */
package com.seltatra.gaia.helper.compat;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.proxy2.ProcessControl;
import com.seltatra.gaia.helper.utils.Logger;

public class OldProcessKiller {

    public static final String logTag = GaiaConstants.getClassTag(OldProcessKiller.class);

    public static void killOldGuestProcesses() {
        try {
            ProcessControl.call(GaiaConstants.getProcessTaskManagerProviderName(), ".kill_all_old_process", null, null);
            ClientContext clientContext = ClientContext.get();
            if (clientContext.isInstalledOnHost("com.parallelapps.dualappspro.helper64")) {
                ProcessControl.call(GaiaConstants.getProcessTaskManagerProviderName64(), ".kill_all_old_process", null, null);
            }
        } catch (Exception ex) {
            Logger.warn(logTag, "try to kill old guest exception:", ex);
        }
    }
}

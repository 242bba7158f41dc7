/*
 * Places a WifiScannerStub in the service manager's name cache under "wifiscanner", so lookups of
 * that name receive the stub; needsRehook returns false.
 */
package com.seltatra.gaia.client.hook.proxies.wifiscanner;

import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.naked.victims.android.os.ServiceManagerN;

public class WifiScannerInstaller implements Hook {
    @Override
    public void inject() {
        ServiceManagerN.G.sCache.get().put("wifiscanner", new WifiScannerStub());
    }

    @Override
    public boolean needsRehook() {
        return false;
    }
}

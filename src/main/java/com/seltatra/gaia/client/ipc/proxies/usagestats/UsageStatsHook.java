/*
 * Routes twelve query and app-standby calls of the usage-stats service through HostIdentityHook by
 * wrapping the real binder interface. The constructor hands BinderHook the service name and the
 * asInterface converter. createHookHandler returns an AnnotatedProxyFactory over the real
 * interface, and its installHooks adds one hook for each method name.
 */
package com.seltatra.gaia.client.ipc.proxies.usagestats;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.app.usage.IUsageStatsManagerN;

/**
 * Hooks the "usagestats" service: a guest queries usage as the host package.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class UsageStatsHook extends BinderHook {

    /**
     * TargetApi on the class only guides lint; nothing in this class checks the running release
     * before the hook is built.
     */
    public UsageStatsHook() {
        super(Context.USAGE_STATS_SERVICE, IUsageStatsManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new HostIdentityHook("queryUsageStats"));
                addHook(new HostIdentityHook("queryConfigurationStats"));
                addHook(new HostIdentityHook("queryEventStats"));
                addHook(new HostIdentityHook("queryEvents"));
                addHook(new HostIdentityHook("queryEventsForPackage"));
                addHook(new HostIdentityHook("queryEventsForUser"));
                addHook(new HostIdentityHook("queryEventsForPackageForUser"));
                // Hooks are matched by name, so setAppInactive, which writes, gets the same
                // identity handling as the reads listed around it.
                addHook(new HostIdentityHook("isAppInactive"));
                addHook(new HostIdentityHook("setAppInactive"));
                addHook(new HostIdentityHook("getAppStandbyBucket"));
                addHook(new HostIdentityHook("reportChooserSelection"));
                addHook(new HostIdentityHook("isAppStandbyEnabled"));
            }
        };
    }
}

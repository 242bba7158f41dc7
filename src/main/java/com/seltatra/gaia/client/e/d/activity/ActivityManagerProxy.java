package com.seltatra.gaia.client.e.d.activity;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.ProxyTarget;

/**
 * Proxy of the system's IActivityManager whose hooks are the MethodHook classes of AmsProxies.
 */
@ProxyTarget(AmsProxies.class)
public class ActivityManagerProxy extends AnnotatedProxyFactory<IInterface> {

    public ActivityManagerProxy(Object activityManager) {
        super((IInterface) activityManager);
    }

    @Override
    protected void installHooks() {
        // every hook is declared in AmsProxies
    }
}

/*
 * Wraps the system's "appops" binder in a proxy that registers a HostIdentityHook for each listed
 * operation method. In each call, the guest's package becomes the host package and the guest's
 * vuid or app id becomes the process uid before NamedHook's shouldProxy runs. The hooks add no
 * behaviour beyond that argument swap.
 */
package com.seltatra.gaia.client.ipc.proxies.appops;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.app.IAppOpsServiceN;

/**
 * Hooks the "appops" service: the guest's operation checks and notes reach the system as the host's.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AppOpsHook extends BinderHook {

    public AppOpsHook() {
        // The system's "appops" binder is turned into an interface through the platform stub's
        // asInterface.
        super(Context.APP_OPS_SERVICE, IAppOpsServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Op calls name both a uid and a package; replaceIdentity swaps both, so after the
                // swap they name the host together.
                addHook(new HostIdentityHook("checkOperation"));
                addHook(new HostIdentityHook("checkOperationRaw"));
                addHook(new HostIdentityHook("noteOperation"));
                addHook(new HostIdentityHook("startOperation"));
                addHook(new HostIdentityHook("finishOperation"));
                addHook(new HostIdentityHook("checkPackage"));
                addHook(new HostIdentityHook("checkAudioOperation"));
                // The proxy variants carry two identities; any argument equal to the guest's
                // package or uid is swapped, whichever role it fills.
                addHook(new HostIdentityHook("noteProxyOperation"));
                addHook(new HostIdentityHook("startProxyOperation"));
                addHook(new HostIdentityHook("finishProxyOperation"));
                // A callback argument is neither a String nor an Integer, so replaceIdentity
                // passes it through unchanged.
                addHook(new HostIdentityHook("startWatchingMode"));
                addHook(new HostIdentityHook("startWatchingModeWithFlags"));
                addHook(new HostIdentityHook("getOpsForPackage"));
                addHook(new HostIdentityHook("setMode"));
                addHook(new HostIdentityHook("setUidMode"));
                addHook(new HostIdentityHook("resetAllModes"));
                addHook(new HostIdentityHook("noteAsyncOp"));
            }
        };
    }
}

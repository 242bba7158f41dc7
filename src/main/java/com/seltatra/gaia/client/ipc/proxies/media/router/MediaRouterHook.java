/*
 * Binds to the media router binder service through the IMediaRouterServiceN stub. When BinderHook
 * asks for a handler, it wraps the service interface in an AnnotatedProxyFactory and adds its
 * hooks in installHooks. Each listed call gets a HostIdentityHook keyed by method name. That is
 * the hook type whose replaceIdentity the notification hook applies to arguments. So router
 * registration, session creation, discovery and route queries made by a guest carry the host
 * package.
 */
package com.seltatra.gaia.client.ipc.proxies.media.router;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.media.IMediaRouterServiceN;

/**
 * Hooks the "media_router" service: a guest registers its routers as the host package.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MediaRouterHook extends BinderHook {

    public MediaRouterHook() {
        super(Context.MEDIA_ROUTER_SERVICE, IMediaRouterServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // The factory is built anew around whichever service interface BinderHook passes in as
        // base, and its hooks are added in installHooks.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new HostIdentityHook("registerClientAsUser"));
                addHook(new HostIdentityHook("registerRouter2"));
                addHook(new HostIdentityHook("registerManager"));
                addHook(new HostIdentityHook("registerProxyRouter"));
                addHook(new HostIdentityHook("requestCreateSessionWithRouter2"));
                addHook(new HostIdentityHook("setDiscoveryRequestWithRouter2"));
                addHook(new HostIdentityHook("getSystemRoutes"));
                addHook(new HostIdentityHook("getSystemSessionInfoForPackage"));
            }
        };
    }
}

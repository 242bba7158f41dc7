/*
 * Binds to the media session binder service through the ISessionManagerN stub and wraps the
 * service interface in an AnnotatedProxyFactory. Its installHooks adds one HostIdentityHook by
 * method name for each listed call. That is the hook type whose replaceIdentity the notification
 * hook applies to arguments before a call goes on. So a guest creating sessions, listing them,
 * registering listeners or sending media and volume keys reaches the system with the host package.
 */
package com.seltatra.gaia.client.ipc.proxies.media.session;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.media.session.ISessionManagerN;

/**
 * Hooks the "media_session" service: a guest's sessions and media key calls carry the host package.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaSessionHook extends BinderHook {

    public MediaSessionHook() {
        super(Context.MEDIA_SESSION_SERVICE, ISessionManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // The factory wraps the interface handed in as base; the hooks below are added when
        // installHooks runs.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Session creation, session lookups, listener registration and key dispatch are
                // all listed, so each of them carries the host identity rather than the guest's
                // package.
                addHook(new HostIdentityHook("createSession"));
                addHook(new HostIdentityHook("getSessions"));
                addHook(new HostIdentityHook("getSession2Tokens"));
                addHook(new HostIdentityHook("addSessionsListener"));
                addHook(new HostIdentityHook("dispatchMediaKeyEvent"));
                addHook(new HostIdentityHook("dispatchMediaKeyEventToSessionAsSystemService"));
                addHook(new HostIdentityHook("dispatchVolumeKeyEvent"));
                addHook(new HostIdentityHook("dispatchAdjustVolume"));
                addHook(new HostIdentityHook("isTrusted"));
                addHook(new HostIdentityHook("setOnVolumeKeyLongPressListener"));
                addHook(new HostIdentityHook("setOnMediaKeyListener"));
            }
        };
    }
}

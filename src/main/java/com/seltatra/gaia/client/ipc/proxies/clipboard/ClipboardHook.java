/*
 * Gives BinderHook the clipboard service name and stub converter. The factory from
 * createHookHandler wraps eleven clipboard methods, each in a HostIdentityHook named for it. They
 * cover reading, setting and clearing the primary clip, its description and source, presence
 * checks, change-listener registration and the per-user access-notification query.
 */
package com.seltatra.gaia.client.ipc.proxies.clipboard;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.content.IClipboardN;

/**
 * Hooks the "clipboard" service: a guest reads and writes the clipboard as the host package.
 */
public class ClipboardHook extends BinderHook {

    public ClipboardHook() {
        super(Context.CLIPBOARD_SERVICE, IClipboardN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Listener add and remove are both hooked, so a listener registered through the
                // wrapper is also removed through it.
                addHook(new HostIdentityHook("getPrimaryClip"));
                addHook(new HostIdentityHook("setPrimaryClip"));
                addHook(new HostIdentityHook("setPrimaryClipAsPackage"));
                addHook(new HostIdentityHook("clearPrimaryClip"));
                addHook(new HostIdentityHook("getPrimaryClipDescription"));
                addHook(new HostIdentityHook("hasPrimaryClip"));
                addHook(new HostIdentityHook("hasClipboardText"));
                addHook(new HostIdentityHook("addPrimaryClipChangedListener"));
                addHook(new HostIdentityHook("removePrimaryClipChangedListener"));
                addHook(new HostIdentityHook("getPrimaryClipSource"));
                addHook(new HostIdentityHook("areClipboardAccessNotificationsEnabledForUser"));
            }
        };
    }
}

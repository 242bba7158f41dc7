/*
 * Registers the "shortcut" binder service for hooking, with the base interface handed to a
 * ShortcutProxy built in createShortcutProxy.
 */
package com.seltatra.gaia.client.e.d.shortcut;

import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.content.pm.IShortcutServiceN;

public class ShortcutHook extends BinderHook {

    private static final String TAG = GaiaConstants.getClassTag(ShortcutHook.class);

    @Override
    protected ProxyFactory createHookHandler(IInterface base) {
        return createShortcutProxy(base);
    }

    public ShortcutHook() {
        super("shortcut", IShortcutServiceN.G.Stub.asInterface);
    }

    /**
     * Protected, so a subclass can return a different factory for the same binder service.
     */
    protected AnnotatedProxyFactory<IInterface> createShortcutProxy(IInterface base) {
        return new ShortcutProxy(base);
    }

}

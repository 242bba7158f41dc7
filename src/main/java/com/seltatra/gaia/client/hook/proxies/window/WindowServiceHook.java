/*
 * Hooks the window manager binder with a ScreenCaptureBinderHook proxy. It then writes that proxy
 * into static fields where the platform keeps its own window manager reference, so code reading
 * those fields also reaches the proxy.
 */
package com.seltatra.gaia.client.hook.proxies.window;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.naked.victims.android.view.DisplayN;
import com.seltatra.gaia.naked.victims.android.view.IWindowManagerN;
import com.seltatra.gaia.naked.victims.android.view.WindowManagerGlobalN;
import com.seltatra.gaia.naked.victims.com.android.internal.policy.PhoneWindowN;

public class WindowServiceHook extends BinderHook {

    public WindowServiceHook() {
        super(Context.WINDOW_SERVICE, IWindowManagerN.G.Stub.asInterface);
    }

    @Override
    public void inject() {
        // The proxy written below is taken from getHookHandler() after the base injection has run.
        super.inject();
        // Fix the window manager service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later the cached reference lives in WindowManagerGlobal, and on
            // earlier releases in Display; a null field holder means that field is unavailable and
            // it is skipped.
            if (WindowManagerGlobalN.G.sWindowManagerService != null) {
                WindowManagerGlobalN.G.sWindowManagerService.set(getHookHandler().getProxy());
            }
        } else if (DisplayN.G.sWindowManager != null) {
            DisplayN.G.sWindowManager.set(getHookHandler().getProxy());
        }

        // PhoneWindow keeps its own static window manager reference, which is only replaced when
        // its class was resolved.
        if (PhoneWindowN.C.ORG_CLASS != null) {
            PhoneWindowN.C.sWindowManager.set(getHookHandler().getProxy());
        }
    }

    @Override
    protected ProxyFactory createHookHandler(IInterface currentBinder) {
        return createBinderHook(currentBinder);
    }
    protected AnnotatedProxyFactory<IInterface> createBinderHook(IInterface currentBinder) {
        return new ScreenCaptureBinderHook(currentBinder);
    }
}

/*
 * Wraps the real vibrator-service binder interface so that its seven vibrate, cancel, state and
 * always-on calls go through HostIdentityHook. The constructor hands BinderHook the service name
 * and the binder-to-interface converter. createHookHandler builds a proxy factory over the real
 * interface, and its installHooks registers the hooks by method name.
 */
package com.seltatra.gaia.client.ipc.proxies.vibrator;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.os.IVibratorServiceN;

/**
 * Hooks the "vibrator" service: a guest vibrates as the host package.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VibratorHook extends BinderHook {

    public VibratorHook() {
        super(Context.VIBRATOR_SERVICE, IVibratorServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new HostIdentityHook("vibrate"));
                addHook(new HostIdentityHook("vibrateMagnitude"));
                addHook(new HostIdentityHook("vibratePattern"));
                addHook(new HostIdentityHook("vibratePatternMagnitude"));
                // cancelVibrate is hooked like the vibrate calls, so a cancel is made under the
                // same identity as the vibration it stops.
                addHook(new HostIdentityHook("cancelVibrate"));
                addHook(new HostIdentityHook("isVibrating"));
                addHook(new HostIdentityHook("setAlwaysOnEffect"));
            }
        };
    }
}

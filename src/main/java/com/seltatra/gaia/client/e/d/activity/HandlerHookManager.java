/*
 * Keeps one HandlerCallbackProxy installed as the callback of the activity thread's main handler
 * mH. inject writes the proxy into mH without checking what is already there. needsRehook reads
 * the slot back. If another non-null callback has taken the slot, it hands that callback to the
 * proxy as its forward target before reporting that a rehook is needed.
 */
package com.seltatra.gaia.client.e.d.activity;

import android.os.Handler;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.os.HandlerN;

public class HandlerHookManager implements Hook {
    private static final String TAG = GaiaConstants.getClassTag(HandlerHookManager.class);

    /**
     * The instance is built eagerly when the class loads, so the proxy's constructor captures
     * whatever callback mH holds at that moment as its first forward target.
     */
    private static final HandlerHookManager INSTANCE = new HandlerHookManager();

    public static HandlerHookManager getInstance() {
        return INSTANCE;
    }

    private HandlerCallbackProxy callbackProxy;
    private HandlerHookManager() {
        callbackProxy = new HandlerCallbackProxy();
    }

    @Override
    public void inject() {
        // This overwrites the current callback unconditionally. Whether the earlier callback is
        // still reached depends on the proxy having captured it, either in its constructor or
        // through needsRehook.
        HandlerN.G.mCallback.set(ActivityThreadN.G.mH.get(ClientContext.get().getActivityThread()), callbackProxy);
    }

    @Override
    public boolean needsRehook() {
        Handler.Callback callback = getCurrentCallback();
        // Identity comparison: a null callback also counts as replaced, since it is not the proxy.
        boolean replaced = callback != callbackProxy;
        Logger.verbose(TAG, "needsRehook: " + replaced);
        // Recording the newcomer before the next inject keeps it reachable as the forward target
        // instead of dropping it when the proxy overwrites the slot.
        if (callback != null && replaced) {
            callbackProxy.setOriginalCallback(callback);
            Logger.warn(TAG, "HCallback has bad, other callback = " + callback);
        }

        return replaced;
    }

    /**
     * A reflection failure yields null, which needsRehook counts as bad.
     */
    private static Handler.Callback getCurrentCallback() {
        try {
            Handler mH = ActivityThreadN.G.mH.get(ClientContext.get().getActivityThread());
            return HandlerN.G.mCallback.get(mH);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}

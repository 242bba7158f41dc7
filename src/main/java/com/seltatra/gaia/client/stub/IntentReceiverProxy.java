package com.seltatra.gaia.client.stub;

import android.content.IIntentReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.intent.IntentSanitizer;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityManagerNativeN;
import com.seltatra.gaia.naked.victims.android.app.IActivityManagerN;
import com.seltatra.gaia.naked.victims.android.content.IIntentReceiverN;
import com.seltatra.gaia.os.GaiaUserHandle;

/**
 * Receiver wrapper for dynamically registered broadcasts.
 * Drops broadcasts meant for another uid or user and unwraps the real intent
 * before handing it to the target receiver.
 */
public class IntentReceiverProxy extends IIntentReceiver.Stub {
    private static final String TAG = GaiaConstants.getClassTag(IntentReceiverProxy.class);
    private IInterface target;

    public IntentReceiverProxy(IInterface target) {
        this.target = target;
    }

    /**
     * Broadcasts failing the uid or user check are dropped here and never reach the target
     * receiver; an ordered one is finished here, so the system goes on to its next receiver.
     */
    @Override
    public void performReceive(Intent intent, int resultCode, String data, Bundle extras, boolean ordered, boolean sticky, int sendingUser) {
        Logger.debug(TAG, "dynamic performReceive origin args: intent=%s, resultCode=%s, data=%s, extras=%s, ordered=%s, sticky=%s, sendingUser=%s", intent, resultCode, data, extras, ordered, sticky, sendingUser);
        if (!isForCurrentUser(intent)) {
            if (ordered) {
                IActivityManagerN.G.finishReceiver.call(ActivityManagerNativeN.G.getDefault.call(), this,
                        resultCode, data, extras, false, intent.getFlags());
            }
            return;
        }

        Intent realIntent = intent;
        // A broadcast with this extra is a wrapper, so the extras and data passed in are replaced
        // by those of the wrapped intent.
        if (intent.hasExtra(IntentExtras.INTENT_KEY)) {
            realIntent = intent.getParcelableExtra(IntentExtras.INTENT_KEY);
            extras = realIntent.getExtras();
            data = realIntent.getDataString();
        }
        // Sanitizing after unwrapping means the target sees the cleaned intent, not the wrapper.
        IntentSanitizer.sanitize(realIntent);
        Logger.debug(TAG, "dynamic performReceive real intent: %s", realIntent);
        IIntentReceiverN.Util.performReceive(target, realIntent, resultCode, data, extras, ordered, sticky, sendingUser);
    }

    /**
     * The uid tag wins, so an intent with both tags is judged by uid alone. A value of -1 means
     * the tag is absent, and an intent with neither tag is delivered.
     */
    private boolean isForCurrentUser(Intent intent) {
        int uid = intent.getIntExtra(IntentExtras.UID_KEY, -1);
        if (uid != -1) {
            return ClientContext.get().getUid() == uid;
        }
        int vuid = intent.getIntExtra(IntentExtras.USER_ID_KEY, -1);
        if (vuid != -1) {
            return vuid == GaiaUserHandle.myVuserId();
        }
        return true;
    }

    /**
     * Same as performReceive, with the sending user fixed at 0.
     */
    public void dispatchReceive(Intent intent, int resultCode, String data, Bundle extras, boolean ordered, boolean sticky) {
        performReceive(intent, resultCode, data, extras, ordered, sticky, 0);
    }
}

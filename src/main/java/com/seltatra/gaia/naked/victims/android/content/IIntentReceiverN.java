/*
 * Mirrors the performReceive method of android.content.IIntentReceiver, looked up by its exact
 * seven parameter types, and Util passes a broadcast's data straight to it on a given receiver
 * instance.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IIntentReceiverN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.IIntentReceiver");

        @NIMethodParams({Intent.class, int.class, String.class, Bundle.class, boolean.class, boolean.class, int.class})
        public static NakedMethod<Void> performReceive;
    }

    public static class Util {

        /**
         * Hands the broadcast to the receiver's performReceive.
         */
        public static void performReceive(IInterface receiver, Intent intent, int resultCode, String data,
                                          Bundle extras, boolean ordered, boolean sticky, int sendingUser) {
            // Arguments follow the mark's order one for one; call logs and swallows any failure,
            // so the caller never sees an exception from performReceive.
            G.performReceive.call(receiver, intent, resultCode, data, extras, ordered, sticky, sendingUser);
        }
    }
}

/*
 * Reads IntentSender's mTarget field, typed Object here. Util turns it into an IBinder by casting
 * it to IInterface and calling asBinder.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.content.IntentSender;
import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IntentSenderN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, IntentSender.class);

        public static NakedObject<Object> mTarget;
    }

    public static class Util {
        public static Object getTarget(IntentSender intentSender) {
            return G.mTarget.get(intentSender);
        }

        public static IBinder getTargetAsBinder(IntentSender intentSender) {
            // The cast throws ClassCastException if the stored target is not an IInterface. A null
            // target passes the cast and returns null below.
            IInterface service = (IInterface) getTarget(intentSender);
            if (null == service) {
                return null;
            }

            return service.asBinder();
        }

    }
}

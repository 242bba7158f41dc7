/*
 * Reads the mToken IBinder out of a Service through a handle on G, whose target class
 * NakedUtils.nake gets by name rather than by class literal.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.Service;
import android.os.IBinder;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ServiceN {

    public static class Util {
        /**
         * Takes any Service instance; the first call initializes G, which runs its nake call.
         */
        public static IBinder getToken(Service service) {
            return G.mToken.get(service);
        }
    }

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.Service");


        public static NakedObject<IBinder> mToken;
    }
}

/*
 * Calls connected on an IServiceConnection through one of two method handles, chosen by platform.
 * O26 holds the form with a trailing boolean, and _N25 holds the form without it.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.IServiceConnection;
import android.content.ComponentName;
import android.os.IBinder;

import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IServiceConnectionN {

    public static class O26 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(O26.class, "android.app.IServiceConnection");

        @NIMethodParams({ComponentName.class, IBinder.class, boolean.class})
        public static NakedMethod<Void> connected;

    }

    public static class _N25 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(_N25.class, "android.app.IServiceConnection");

        @NIMethodParams({ComponentName.class, IBinder.class})
        public static NakedMethod<Void> connected;
    }


    public static class Util {
        /**
         * Before Oreo the dead flag is dropped, because that signature has no third parameter.
         * From Oreo on, the flag is passed through as the last argument.
         */
        public static void connected(IServiceConnection connection, ComponentName name, IBinder service, boolean dead) {
            if (BuildCompat.isOreoOrLater()) {
                O26.connected.call(connection, name, service, dead);
            } else {
                _N25.connected.call(connection, name, service);
            }
        }
    }
}

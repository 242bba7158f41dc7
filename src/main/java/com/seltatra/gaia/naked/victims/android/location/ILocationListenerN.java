/*
 * Wraps ILocationListener and its Stub by name: G carries an instance handle for
 * onLocationChanged, while Stub carries the static asInterface that yields the interface object
 * from an IBinder.
 */
package com.seltatra.gaia.naked.victims.android.location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ILocationListenerN {

    /**
     * android.location.ILocationListener
     */
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(
                G.class,
                "android.location.ILocationListener"
        );

        /**
         * An instance method that takes one Location and returns nothing, so it needs a receiver
         * object of the listener type.
         */
        @NIMethodParams(Location.class)
        public static NakedMethod<Void> onLocationChanged;



        /**
         * android.location.ILocationListener$Stub
         */
        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(
                    Stub.class,
                    "android.location.ILocationListener$Stub"
            );

            /**
             * Static, so no receiver is needed; IBinder is the only parameter.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;

        }
    }
}

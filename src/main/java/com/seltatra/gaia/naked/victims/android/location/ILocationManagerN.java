/*
 * Resolves ILocationManager and its Stub by name, with the same holder layout as the other
 * interface wrappers; only Stub declares a member handle.
 */
package com.seltatra.gaia.naked.victims.android.location;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ILocationManagerN {

    /**
     * android.location.ILocationManager
     */
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(
                G.class,
                "android.location.ILocationManager"
        );



        /**
         * android.location.ILocationManager$Stub
         */
        public static class Stub {
            /**
             * Initializing this nested holder does not initialize G, so G's nake runs separately
             * when G itself is touched.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(
                    Stub.class,
                    "android.location.ILocationManager$Stub"
            );

            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;

        }
    }
}

/*
 * Declares handles on methods of android.app.IApplicationThread that schedule service create,
 * bind, argument, stop and unbind calls. Because the same method name appears with different
 * signatures, each holder names the same interface and is told apart by its parameter list. For
 * example, scheduleCreateService appears with two parameters in _I14, three in I15_J18 and four in
 * K19. The nested Stub holder supplies asInterface, which turns an IBinder into the interface
 * proxy.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodNakedParams;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;
import com.seltatra.gaia.naked.victims.android.content.res.CompatibilityInfoN;

public class IApplicationThreadN {

    public static class O26 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(O26.class, "android.app.IApplicationThread");

        public static final class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.app.IApplicationThread$Stub");

            @NIMethodParams({IBinder.class})
            public static NakedStaticMethod<IInterface> asInterface;
        }

        /**
         * Parameter types are given here as class-name strings, unlike the class literals used
         * elsewhere in this file, and ParceledListSlice is not imported here.
         */
        @NIMethodNakedParams({"android.os.IBinder", "android.content.pm.ParceledListSlice"})
        public static NakedMethod<Void> scheduleServiceArgs;
    }

    public static class I15_J18 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(I15_J18.class, "android.app.IApplicationThread");

        @NIMethodParams({IBinder.class, ServiceInfo.class, CompatibilityInfoN.G.class})
        public static NakedMethod<Void> scheduleCreateService;


    }

    public static class I15_N25 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(I15_N25.class, "android.app.IApplicationThread");

        /**
         * Five parameters: the token, a boolean, two ints and the Intent. _I14 declares the
         * four-parameter form, which has no boolean.
         */
        @NIMethodParams({IBinder.class, boolean.class, int.class, int.class, Intent.class})
        public static NakedMethod<Void> scheduleServiceArgs;

    }

    public static class _J18 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(_J18.class, "android.app.IApplicationThread");

        @NIMethodParams({IBinder.class, Intent.class, boolean.class})
        public static NakedMethod<Void> scheduleBindService;

    }

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.IApplicationThread");

        /**
         * The single-value annotation form declares a one-parameter list holding just the IBinder
         * token.
         */
        @NIMethodParams(IBinder.class)
        public static NakedMethod<Void> scheduleStopService;

        @NIMethodParams({IBinder.class, Intent.class})
        public static NakedMethod<Void> scheduleUnbindService;
    }

    public static class _I14 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(_I14.class, "android.app.IApplicationThread");

        @NIMethodParams({IBinder.class, ServiceInfo.class})
        public static NakedMethod<Void> scheduleCreateService;


        @NIMethodParams({IBinder.class, int.class, int.class, Intent.class})
        public static NakedMethod<Void> scheduleServiceArgs;
    }

    /**
     * Later platforms add a long after the process state of scheduleBindService.
     */
    public static class U34 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(U34.class, "android.app.IApplicationThread");

        /**
         * The only difference from K19's four-parameter scheduleBindService is the final long.
         * _J18 has the three-parameter form, which has no int.
         */
        @NIMethodParams({IBinder.class, Intent.class, boolean.class, int.class, long.class})
        public static NakedMethod<Void> scheduleBindService;
    }

    public static class K19 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(K19.class, "android.app.IApplicationThread");

        @NIMethodParams({IBinder.class, ServiceInfo.class, CompatibilityInfoN.G.class, int.class})
        public static NakedMethod<Void> scheduleCreateService;

        @NIMethodParams({IBinder.class, Intent.class, boolean.class, int.class})
        public static NakedMethod<Void> scheduleBindService;
    }
}

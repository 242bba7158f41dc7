/*
 * Names android.media.IMediaRouterService and its nested Stub by string. Each holder's ORG_CLASS
 * is set from its own nake call, and Stub also declares asInterface, typed to return an IInterface
 * from an IBinder.
 */
package com.seltatra.gaia.naked.victims.android.media;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IMediaRouterServiceN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.media.IMediaRouterService");

        public static class Stub {
            /**
             * The single listed type is the IBinder parameter of asInterface.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.media.IMediaRouterService$Stub");
        }
    }
}

/*
 * Resolves android.view.IGraphicsStats and its nested Stub by name and exposes Stub.asInterface,
 * which takes an IBinder and yields an IInterface.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.view.IGraphicsStats
 */
public class IGraphicsStatsN {
    public static class M23 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(M23.class, "android.view.IGraphicsStats");

        public static class Stub {
            /**
             * The nested class is named with the $ form of its binary name; Stub calls nake on its
             * own, so loading M23 alone does not initialize Stub.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.view.IGraphicsStats$Stub");
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}

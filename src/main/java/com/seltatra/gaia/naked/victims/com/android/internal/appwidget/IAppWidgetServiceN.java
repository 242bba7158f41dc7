/*
 * Mirrors the hidden AppWidget service interface and its Stub through static holders, so that
 * callers can turn an IBinder into the service's IInterface by reflection.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.appwidget;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IAppWidgetServiceN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.appwidget.IAppWidgetService");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class,
                    "com.android.internal.appwidget.IAppWidgetService$Stub");
            /**
             * Listing only IBinder.class selects the one-parameter asInterface overload, and the
             * result is typed only as IInterface.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}

/*
 * Reflective handles for the platform's hidden restrictions manager Binder interface and its Stub.
 * Once NakedUtils.nake fills the holder, asInterface turns a raw service binder into that
 * interface's proxy object.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IRestrictionsManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.IRestrictionsManager");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.content.IRestrictionsManager$Stub");

            /**
             * The annotation gives the parameter list, a single IBinder, used to pick the static
             * method.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}

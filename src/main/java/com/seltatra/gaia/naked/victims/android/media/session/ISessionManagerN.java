/*
 * Covers android.media.session.ISessionManager, named by string, and its Stub. Stub declares
 * asInterface with one IBinder parameter, returning IInterface, and each nested holder passes
 * itself and its own target name to nake.
 */
package com.seltatra.gaia.naked.victims.android.media.session;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ISessionManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.media.session.ISessionManager");

        public static class Stub {
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
            /**
             * Binary name of the nested class, using $ rather than a dot.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.media.session.ISessionManager$Stub");
        }
    }
}

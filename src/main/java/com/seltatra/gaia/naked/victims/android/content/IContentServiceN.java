/*
 * Resolves android.content.IContentService and its nested Stub by binary name. Stub's asInterface
 * handle takes a single IBinder and returns an IInterface, so callers must cast the result or
 * reflect on it further.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IContentServiceN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.IContentService");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.content.IContentService$Stub");

            @NIMethodParams({IBinder.class})
            public static NakedStaticMethod<IInterface> asInterface;
        }


    }
}

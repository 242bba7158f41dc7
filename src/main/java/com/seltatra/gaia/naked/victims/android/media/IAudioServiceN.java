/*
 * Names the android.media.IAudioService interface and its nested Stub by string rather than by
 * class literal. Stub carries the static asInterface handle, which turns an IBinder into the
 * IInterface returned.
 */
package com.seltatra.gaia.naked.victims.android.media;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IAudioServiceN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.media.IAudioService");

        public static class Stub {
            /**
             * The annotation records that asInterface takes exactly one IBinder argument.
             */
            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
            /**
             * The $ separates Stub from its outer interface in the binary class name.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.media.IAudioService$Stub");
        }
    }
}

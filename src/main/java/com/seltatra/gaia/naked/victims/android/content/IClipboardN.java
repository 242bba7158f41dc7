/*
 * Resolves android.content.IClipboard and its nested Stub class by name. Stub uses the binary name
 * with '$', the form runtime lookups need for nested classes. Stub's asInterface is a static
 * handle taking one IBinder and typed IInterface.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IClipboardN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.IClipboard");

        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.content.IClipboard$Stub");

            @NIMethodParams(IBinder.class)
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}

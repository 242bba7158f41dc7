/*
 * Looks up android.content.ContentProviderNative by name and declares asInterface as a static
 * method handle that takes one IBinder and is typed to return IInterface.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ContentProviderNativeN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.ContentProviderNative");

        @NIMethodParams({IBinder.class})
        public static NakedStaticMethod<IInterface> asInterface;
    }
}

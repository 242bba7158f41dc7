/*
 * Binds the static asInterface method of android.app.ApplicationThreadNative, declared with a
 * single IBinder parameter, so that a binder can be turned into the application-thread IInterface
 * proxy through this handle.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ApplicationThreadNativeN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.ApplicationThreadNative");

        @NIMethodParams({IBinder.class})
        public static NakedStaticMethod<IInterface> asInterface;
    }


}

package com.seltatra.gaia.naked.victims.android.app;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ActivityManagerNativeN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.ActivityManagerNative");

        public static NakedStaticMethod<IInterface> getDefault;
    }

    /**
     * Up to API 25 the process-wide IActivityManager is kept in gDefault, either directly or in a
     * Singleton; callers tell which by the field's type.
     */
    public static class _N25 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(_N25.class, "android.app.ActivityManagerNative");

        public static NakedStaticObject<Object> gDefault;
    }
}

/*
 * Names two static members of android.app.ActivityManager, grouped under O26: the getService
 * method, which returns the activity-manager IInterface, and the IActivityManagerSingleton static
 * field, which is typed only as Object here.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ActivityManagerN {

    public static class O26 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(O26.class, "android.app.ActivityManager");

        public static NakedStaticMethod<IInterface> getService;
        public static NakedStaticObject<Object> IActivityManagerSingleton;
    }

}

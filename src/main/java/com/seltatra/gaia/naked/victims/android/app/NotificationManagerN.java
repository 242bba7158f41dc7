/*
 * Names the static getService method of android.app.NotificationManager, typed to return the
 * notification-service IInterface, and its static sService field, typed to the same interface.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class NotificationManagerN {

    public static class G {

        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.NotificationManager");

        public static NakedStaticMethod<IInterface> getService;

        public static NakedStaticObject<IInterface> sService;
    }


}

/*
 * Util reads and writes the info, provider and connection values of a content-provider holder
 * passed in as a plain Object. Each Util method checks BuildCompat.isOreoOrLater(). On Oreo or
 * later it goes to the O26 handles on android.app.ContentProviderHolder, and otherwise to the
 * handles nested in IActivityManagerN._N25.ContentProviderHolder. Because the holder is untyped,
 * callers can first test it with isInstanceOf, which applies the same version split.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.naked.entity.NakedBoolean;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;
import com.seltatra.gaia.naked.victims.android.app.IActivityManagerN;

public class ContentProviderHolderN {


    public static class Util {

        /**
         * Returns false for null, since Class.isInstance returns false on a null argument.
         */
        public static boolean isInstanceOf(Object holder) {
            if (BuildCompat.isOreoOrLater()) {
                return O26.ORG_CLASS.isInstance(holder);
            }

            return IActivityManagerN._N25.ContentProviderHolder.ORG_CLASS.isInstance(holder);
        }

        public static ProviderInfo getInfo(Object providerHolder) {
            if (BuildCompat.isOreoOrLater()) {
                return O26.info.get(providerHolder);
            }

            return IActivityManagerN._N25.ContentProviderHolder.info.get(providerHolder);
        }

        public static IInterface getProvider(Object providerHolder) {
            if (BuildCompat.isOreoOrLater()) {
                return O26.provider.get(providerHolder);
            }

            return IActivityManagerN._N25.ContentProviderHolder.provider.get(providerHolder);
        }

        public static IBinder getConnection(Object providerHolder) {
            if (BuildCompat.isOreoOrLater()) {
                return O26.connection.get(providerHolder);
            }

            return IActivityManagerN._N25.ContentProviderHolder.connection.get(providerHolder);
        }


        /**
         * Changes the holder object itself, so a later getInfo on the same holder returns the new
         * value.
         */
        public static void setInfo(Object providerHolder, ProviderInfo value) {
            if (BuildCompat.isOreoOrLater()) {
                O26.info.set(providerHolder, value);
                return;
            }

            IActivityManagerN._N25.ContentProviderHolder.info.set(providerHolder, value);
        }

        public static void setProvider(Object providerHolder, IInterface value) {
            if (BuildCompat.isOreoOrLater()) {
                O26.provider.set(providerHolder, value);
                return;
            }

            IActivityManagerN._N25.ContentProviderHolder.provider.set(providerHolder, value);
        }

    }


    public static class O26 {
        /**
         * The target is named by a string rather than a class literal, so the class is resolved
         * only at runtime.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(O26.class, "android.app.ContentProviderHolder");

        public static NakedObject<ProviderInfo> info;

        public static NakedObject<IInterface> provider;

        public static NakedObject<IBinder> connection;

        /**
         * Unlike info, provider and connection, noReleaseNeeded has no Util accessor, so code that
         * needs it must use this handle directly.
         */
        public static NakedBoolean noReleaseNeeded;
    }

}

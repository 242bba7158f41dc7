/*
 * Builds an object through ActivityThreadN.Util.ctorActivityClientRecordP28 from the fields of a
 * LaunchActivityItem. P28 holds field handles on that class, Util.isInstanceOf tests whether an
 * object is one, and createActivityClientRecordP28 reads each launch field through the P28 handles
 * and passes them, with the activity token and client, to that constructor helper. Util's first
 * access to P28 initializes it, which runs its nake call.
 */
package com.seltatra.gaia.naked.victims.android.app.servertransaction;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.seltatra.gaia.naked.entity.NakedBoolean;
import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;

import java.util.List;

public class LaunchActivityItemN {

    public static class Util {

        /**
         * Returns false rather than throwing when object is null or when P28.ORG_CLASS is null, so
         * it can be called with any value.
         */
        public static boolean isInstanceOf(final Object object) {
            return object != null && P28.ORG_CLASS != null && P28.ORG_CLASS.isInstance(object);
        }

        /**
         * Returns null when launchActivityItem is null. Every launch field is read from
         * launchActivityItem, and client, the transaction handler, is only passed through as the
         * last argument.
         */
        public static Object createActivityClientRecordP28(final Object client, final IBinder activity, final Object launchActivityItem) {
            if (launchActivityItem == null) {
                return null;
            }
            // Arguments are positional and must keep the order ctorActivityClientRecordP28
            // expects; Java evaluates them left to right, so the fields are read in the listed
            // order, and activity is passed as given rather than read from launchActivityItem.
            return ActivityThreadN.Util.ctorActivityClientRecordP28(
                    activity,
                    P28.mIntent.get(launchActivityItem),
                    P28.mIdent.get(launchActivityItem),
                    P28.mInfo.get(launchActivityItem),
                    P28.mOverrideConfig.get(launchActivityItem),
                    P28.mCompatInfo.get(launchActivityItem),
                    P28.mReferrer.get(launchActivityItem),
                    P28.mVoiceInteractor.get(launchActivityItem),
                    P28.mState.get(launchActivityItem),
                    P28.mPersistentState.get(launchActivityItem),
                    P28.mPendingResults.get(launchActivityItem),
                    P28.mPendingNewIntents.get(launchActivityItem),
                    P28.mIsForward.get(launchActivityItem),
                    P28.mProfilerInfo.get(launchActivityItem),
                    client
            );
        }

    }

    public static class P28 {
        /**
         * Named by a string, not a class literal, so compiling this file needs no
         * LaunchActivityItem type.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(P28.class, "android.app.servertransaction.LaunchActivityItem");
        public static NakedObject<Intent> mIntent;
        public static NakedInt mIdent;
        public static NakedObject<ActivityInfo> mInfo;
        public static NakedObject<Configuration> mOverrideConfig;
        /**
         * mCompatInfo, mVoiceInteractor and mProfilerInfo are held as plain Object and passed on
         * unchanged.
         */
        public static NakedObject<Object> mCompatInfo;
        public static NakedObject<String> mReferrer;
        public static NakedObject<Object> mVoiceInteractor;
        public static NakedObject<Bundle> mState;
        public static NakedObject<PersistableBundle> mPersistentState;
        public static NakedObject<List<Object>> mPendingResults;
        public static NakedObject<List<Object>> mPendingNewIntents;
        public static NakedBoolean mIsForward;
        public static NakedObject<Object> mProfilerInfo;

    }
}

/*
 * Lists instance fields of android.app.Activity that are reached by name: the parent, the activity
 * info, the window token, the embedded ID, the finished flag, and the pending result code and
 * data. Each handle is typed to the field's value, with NakedBoolean and NakedInt used for the
 * primitive fields.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import com.seltatra.gaia.naked.entity.NakedBoolean;
import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ActivityN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.Activity");

        public static NakedObject<Activity> mParent;
        public static NakedObject<ActivityInfo> mActivityInfo;
        public static NakedObject<IBinder> mToken;
        public static NakedObject<String> mEmbeddedID;
        public static NakedBoolean mFinished;
        public static NakedInt mResultCode;
        public static NakedObject<Intent> mResultData;
    }

}

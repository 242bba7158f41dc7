package com.seltatra.gaia.naked.victims.android.app;

import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IActivityManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.IActivityManager");

        @NIMethodParams({IBinder.class, boolean.class})
        public static NakedMethod<Integer> getTaskForActivity;

        @NIMethodParams({IBinder.class, int.class, String.class, Bundle.class, boolean.class, int.class})
        public static NakedMethod<Void> finishReceiver;
    }

    public static class _N25 {

        /**
         * Up to API 25 the provider holder is nested in IActivityManager; later it is
         * android.app.ContentProviderHolder and this class is absent.
         */
        public static class ContentProviderHolder {
            public static Class<?> ORG_CLASS = NakedUtils.tryNake(ContentProviderHolder.class, "android.app.IActivityManager$ContentProviderHolder");

            public static NakedObject<ProviderInfo> info;
            public static NakedObject<IInterface> provider;
            public static NakedObject<IBinder> connection;
        }
    }

    public static class Util {

        /**
         * Asks the system's activity manager for the task of the activity with this token, not
         * only the root activity of a task. Gives -1 when the call fails.
         */
        public static int getTaskForActivity(IBinder token) {
            Integer taskId = G.getTaskForActivity.call(ActivityManagerNativeN.G.getDefault.call(), token, false);
            return taskId != null ? taskId : -1;
        }
    }
}

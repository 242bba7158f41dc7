/*
 * Gathers handles on fields and methods of android.app.ContextImpl, split over several holders
 * that all name the same framework class. Util adds helpers that reach the ContextImpl beneath any
 * chain of ContextWrapper objects. getContextImpl does the unwrapping, and getOuterContext and
 * getLoadedApk then read G's mOuterContext and mPackageInfo fields from the unwrapped object.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.io.File;

public class ContextImplN {


    private static String TAG = GaiaConstants.getClassTag(ContextImplN.class);


    public static class I {
        public static Class<?> ORG_CLASS = NakedUtils.nake(I.class, "android.app.ContextImpl");

    }



    public static class Util {


        /**
         * Follows getBaseContext through nested ContextWrapper objects until it reaches one that
         * is not a wrapper, and returns that object; a non-wrapper input, including null, is
         * returned unchanged. The walk stops after ten unwraps. For a chain of twelve wrappers,
         * the loop reports a crash and logs a warning after the tenth step, then returns the tenth
         * base context, which is itself still a wrapper.
         */
        public static Context getContextImpl(Context context) {

            Context current = context;
            int level = 0;
            // Context.Wrapper 将会递归取

            while (current instanceof ContextWrapper) {
                current = ((ContextWrapper) current).getBaseContext();
                level++;
                final int maxDepth = 10;
                if (level >= maxDepth) {
                    BugReporterProxy.getInstance().reportCrash(new RuntimeException("fixContext over due to too deep Context on "),
                            context.getPackageName(), ClientContext.get().getProcessName(), "FIX_CONTEXT", null);
                    Logger.warn(TAG, "Util.getContextImpl over due to too deep Context on %s", ClientContext.get().getProcessName());
                    break;
                }
            }

            return current;
        }

        /**
         * Both helpers accept a wrapper as well as a ContextImpl, because the field is read from
         * the unwrapped object. If unwrapping stopped at the depth limit, the read is made on a
         * wrapper instead.
         */
        public static Context getOuterContext(Context context) {
            context = getContextImpl(context);
            return G.mOuterContext.get(context);
        }

        public static Object getLoadedApk(Context context) {
            context = getContextImpl(context);
            return G.mPackageInfo.get(context);
        }


    }

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.ContextImpl");

        public static NakedObject<Object> mPackageInfo;
        public static NakedObject<PackageManager> mPackageManager;
        public static NakedObject<Context> mOuterContext;
        public static NakedObject<String> mBasePackageName;

        public static NakedMethod<Context> getReceiverRestrictedContext;
    }



    public static class N25 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(N25.class, "android.app.ContextImpl");

        public static NakedObject<Object[]> mServiceCache;
    }

    public static class K19 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(K19.class, "android.app.ContextImpl");

        public static NakedObject<File> mCacheDir;
        public static NakedObject<File> mFilesDir;
        public static NakedObject<File> mPreferencesDir;
        public static NakedObject<File> mDatabasesDir;
        public static NakedObject<String> mOpPackageName;
    }


    public static class L21 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(L21.class, "android.app.ContextImpl");

        public static NakedObject<File> mNoBackupFilesDir;
        public static NakedObject<File> mCodeCacheDir;
        public static NakedObject<UserHandle> mUser;
    }



}

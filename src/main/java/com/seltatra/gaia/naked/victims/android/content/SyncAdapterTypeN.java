/*
 * Builds SyncAdapterType instances through one of two reflective constructor handles: CN24 takes
 * eight parameters ending in a package name, and C takes seven. Util.ctor prefers the
 * eight-argument form and falls back to the seven-argument one, which drops packageName. If
 * neither handle is set, it logs and returns null.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.content.SyncAdapterType;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class SyncAdapterTypeN {
    private static final String TAG = GaiaConstants.getClassTag(SyncAdapterTypeN.class);

    public static class C {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, SyncAdapterType.class);

        @NIMethodParams({String.class, String.class, boolean.class, boolean.class, boolean.class, boolean.class, String.class})
        public static NakedConstructor<SyncAdapterType> ctor;
    }

    public static class CN24 {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(CN24.class, SyncAdapterType.class);

        @NIMethodParams({String.class, String.class, boolean.class, boolean.class, boolean.class
                , boolean.class, String.class, String.class})
        public static NakedConstructor<SyncAdapterType> ctor;
    }

    public static class Util {

        public static SyncAdapterType ctor(String authority, String accountType, boolean userVisible
                , boolean supportsUploading, boolean isAlwaysSyncable, boolean allowParallelSyncs
                , String settingsActivity, String packageName) {
            // For example, when both handles are set, a call with packageName "p" is built by
            // CN24, and C is never tried.
            if (null != CN24.ctor) {
                return CN24.ctor.newInstance(authority, accountType, userVisible, supportsUploading
                        , isAlwaysSyncable, allowParallelSyncs, settingsActivity, packageName);
            }

            if (null != C.ctor) {
                return C.ctor.newInstance(authority, accountType, userVisible, supportsUploading
                        , isAlwaysSyncable, allowParallelSyncs, settingsActivity);
            }

            // Reached only when both handles are null, so the caller gets null and must check for
            // it.
            Logger.log(TAG, "Util.ctor() create instance failed!");
            return null;
        }
    }
}

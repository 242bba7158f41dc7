/*
 * Declares reflective holders that pair static NakedObject fields with members of ApplicationInfo,
 * grouped into nested classes that NakedUtils.nake binds to ApplicationInfo when each class first
 * loads. Util is the single helper with logic: it reads the primary CPU ABI through L21 on
 * Lollipop or later and falls back to a default ABI on older releases.
 */
package com.seltatra.gaia.naked.victims.android.content.pm;

import android.content.pm.ApplicationInfo;

import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ApplicationInfoN {

    public static class Util {
        /**
         * Below Lollipop, aInfo is never read and NativeLibraryHelperCompat.defaultAbi is returned
         * instead; on Lollipop or later, reading L21.primaryCpuAbi initializes L21 first, so its
         * ORG_CLASS initializer has run before get is called.
         */
        public static String getPrimaryCpuAbi(ApplicationInfo aInfo) {
            if (BuildCompat.isLollipopOrLater()) {
                return L21.primaryCpuAbi.get(aInfo);
            }
            return NativeLibraryHelperCompat.defaultAbi;
        }
    }

    public static class L21 {
        /**
         * This initializer runs once, when L21 is first used, pairing this holder with
         * ApplicationInfo.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(L21.class, ApplicationInfo.class);
        public static NakedObject<String[]> splitSourceDirs;
        public static NakedObject<String[]> splitPublicSourceDirs;
        public static NakedObject<String> scanSourceDir;
        public static NakedObject<String> scanPublicSourceDir;
        public static NakedObject<String> primaryCpuAbi;
        public static NakedObject<String> secondaryCpuAbi;
        public static NakedObject<String> secondaryNativeLibraryDir;
    }


    public static class N24 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(N24.class, ApplicationInfo.class);
        public static NakedObject<String> credentialProtectedDataDir;
        public static NakedObject<String> deviceProtectedDataDir;
    }

    public static class N24_N25 {
        /**
         * A separate holder from N24, so each pair of data-dir fields is bound on its own first
         * use.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(N24_N25.class, ApplicationInfo.class);
        public static NakedObject<String> credentialEncryptedDataDir;
        public static NakedObject<String> deviceEncryptedDataDir;
    }

}

package com.seltatra.gaia.naked.victims.android.rms.resource;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.List;

/**
 * The vendor class android.rms.resource.ReceiverResource, which limits the receivers an app may
 * register. It exists only on some vendors' devices, so every holder uses tryNake and stays empty
 * elsewhere.
 */
public class ReceiverResourceN {

    public static class D {
        public static class HuaWei {

            /**
             * From API 24 on the white list is a list of package names.
             */
            public static class CN24 {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(CN24.class, "android.rms.resource.ReceiverResource");

                public static NakedObject<List<String>> mWhiteList;
            }

            /**
             * Before API 24 the white list is an array of package names.
             */
            public static class CM {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(CM.class, "android.rms.resource.ReceiverResource");

                public static NakedObject<String[]> mWhiteList;
            }

            /**
             * Versions without a white list keep only the resource config.
             */
            public static class CL {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(CL.class, "android.rms.resource.ReceiverResource");

                public static NakedObject<Object> mResourceConfig;
            }
        }
    }
}

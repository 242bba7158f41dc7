/*
 * Reflective handle for the platform's hidden UserInfo class. It exposes its three-argument
 * constructor so that user records can be built without compile-time access to the type.
 */
package com.seltatra.gaia.naked.victims.android.content.pm;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class UserInfoN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.pm.UserInfo");

        /**
         * UserInfo(int id, String name, int flags).
         */
        @NIMethodParams({int.class, String.class, int.class})
        public static NakedConstructor<Object> ctor;
    }
}

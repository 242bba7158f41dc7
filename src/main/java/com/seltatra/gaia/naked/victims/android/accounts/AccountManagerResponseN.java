/*
 * Wraps the framework class android.accounts.AccountManagerResponse so that a response object can
 * be built around an IAccountManagerResponse binder. The constructor handle is bound through
 * tryNake and may be absent.
 */
package com.seltatra.gaia.naked.victims.android.accounts;

import android.accounts.IAccountManagerResponse;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class AccountManagerResponseN {

    public static class C {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, "android.accounts.AccountManagerResponse");

        @NIMethodParams({IAccountManagerResponse.class})
        public static NakedConstructor<Object> ctor;

    }


    public static class Util {
        /**
         * Returns null instead of throwing when ctor was not bound, so callers must handle a null
         * response.
         */
        public static Object ctor(IAccountManagerResponse response) {
            return C.ctor != null ? C.ctor.newInstance(response) : null;
        }
    }
}

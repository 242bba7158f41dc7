/*
 * Reaches android.accounts.IAccountManager and its nested Stub class by name. The Stub's static
 * asInterface handle takes one IBinder and turns a raw account-service binder into the IInterface
 * proxy.
 */
package com.seltatra.gaia.naked.victims.android.accounts;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IAccountManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.accounts.IAccountManager");

        public static class Stub {
            /**
             * The $ separator is the binary-name form for a nested class, which is the form that
             * lookup by name expects.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.accounts.IAccountManager$Stub");

            @NIMethodParams({IBinder.class})
            public static NakedStaticMethod<IInterface> asInterface;

        }
    }
}

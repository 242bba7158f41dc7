package com.seltatra.gaia.naked.victims.android.app.servertransaction;

import android.os.IBinder;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.List;

public class ClientTransactionN {

    /**
     * android.app.servertransaction.ClientTransaction, from API 28 on.
     */
    public static class P28 {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(P28.class, "android.app.servertransaction.ClientTransaction");

        public static NakedObject<List<Object>> mActivityCallbacks;
        public static NakedObject<IBinder> mActivityToken;
    }

    public static class Util {

        /**
         * The transaction's callback items, or null when it has none.
         */
        public static List<Object> getActivityCallbacks(Object transaction) {
            return P28.mActivityCallbacks.get(transaction);
        }

        /**
         * The token of the activity the transaction is meant for.
         */
        public static IBinder getActivityTokenP28(Object transaction) {
            return P28.mActivityToken.get(transaction);
        }
    }
}

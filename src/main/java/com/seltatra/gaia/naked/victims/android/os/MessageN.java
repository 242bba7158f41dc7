/*
 * Splits Message access into two holders. L21 holds the static updateCheckRecycle method, which
 * takes an int, and G holds the instance field obj. Both holders pass Message.class to nake, each
 * with its own holder class.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.Message;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class MessageN {
    public static class L21 {
        /**
         * The listed int is the one argument updateCheckRecycle takes.
         */
        @NIMethodParams(int.class)
        public static NakedStaticMethod<Void> updateCheckRecycle;
        public static Class<?> ORG_CLASS = NakedUtils.nake(L21.class, Message.class);
    }

    public static class G {
        public static NakedObject<Object> obj;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, Message.class);
    }
}

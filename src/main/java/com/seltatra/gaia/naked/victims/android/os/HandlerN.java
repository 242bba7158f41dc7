/*
 * Exposes a Handler's mCallback field, the Handler.Callback that is offered each message before
 * handleMessage. Handler is named by string here rather than by class literal.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.Handler;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class HandlerN {
    public static class G {
        public static NakedObject<Handler.Callback> mCallback;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.Handler");
    }
}

/*
 * Exposes IntentFilter's mActions field as a List<String> handle, which can be read or written per
 * filter instance.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.content.IntentFilter;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.List;

public class IntentFilterN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, IntentFilter.class);

        public static NakedObject<List<String>> mActions;
    }
}

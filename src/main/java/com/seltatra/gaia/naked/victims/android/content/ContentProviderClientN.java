/*
 * Gives a reflective handle on ContentProviderClient whose single field, typed IInterface, is read
 * per client instance through a NakedObject.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.content.ContentProviderClient;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ContentProviderClientN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, ContentProviderClient.class);

        public static NakedObject<IInterface> mContentProvider;
    }
}

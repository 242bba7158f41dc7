/*
 * Handles onto fields of android.widget.RemoteViews, split across two holders that both name the
 * same class through a class literal.
 */
package com.seltatra.gaia.naked.victims.android.widget;

import android.content.pm.ApplicationInfo;
import android.widget.RemoteViews;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.ArrayList;

/**
 * @see android.widget.RemoteViews
 */
public class RemoteViewsN {
    /**
     * _L21 carries only mPackage while G carries mApplication and mActions; each holder runs its
     * own nake call when first loaded, so using one does not initialize the other.
     */
    public static class _L21 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(_L21.class, RemoteViews.class);
        /**
         * @see android.widget.RemoteViews#mPackage
         */
        public static NakedObject<String> mPackage;
    }

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, RemoteViews.class);
        /**
         * @see RemoteViews#mApplication
         */
        public static NakedObject<ApplicationInfo> mApplication;
        /**
         * @see RemoteViews#mActions
         */
        public static NakedObject<ArrayList<Object>> mActions;
    }
}

/*
 * Holds a handle to the static sWindowManagerService field of android.view.WindowManagerGlobal,
 * typed as IInterface, with the class found by name.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.view.WindowManagerGlobal
 */
public class WindowManagerGlobalN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.view.WindowManagerGlobal");
        public static NakedStaticObject<IInterface> sWindowManagerService;
    }
}

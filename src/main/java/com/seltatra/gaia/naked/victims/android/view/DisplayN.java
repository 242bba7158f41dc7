/*
 * Holds a handle to the static sWindowManager field of android.view.Display, typed as IInterface,
 * with the target given as a class literal rather than a name string.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.os.IInterface;
import android.view.Display;

import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.view.Display
 */
public class DisplayN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, Display.class);
        public static NakedStaticObject<IInterface> sWindowManager;
    }
}

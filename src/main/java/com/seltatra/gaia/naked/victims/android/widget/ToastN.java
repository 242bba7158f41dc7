/*
 * Holds a handle to the static sService field of android.widget.Toast, typed as IInterface, with
 * the target given as a class literal.
 */
package com.seltatra.gaia.naked.victims.android.widget;

import android.os.IInterface;
import android.widget.Toast;

import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.widget.Toast
 */
public class ToastN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, Toast.class);
        public static NakedStaticObject<IInterface> sService;
    }
}

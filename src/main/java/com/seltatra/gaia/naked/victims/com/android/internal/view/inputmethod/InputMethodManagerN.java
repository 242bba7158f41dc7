package com.seltatra.gaia.naked.victims.com.android.internal.view.inputmethod;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * android.view.inputmethod.InputMethodManager, whose mService is the manager's own reference to
 * the input method service.
 */
public class InputMethodManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.view.inputmethod.InputMethodManager");

        public static NakedObject<IInterface> mService;
    }
}

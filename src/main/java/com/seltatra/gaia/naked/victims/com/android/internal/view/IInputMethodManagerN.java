/*
 * Resolves only the Class of the hidden input method manager interface, and mirrors none of its
 * members.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.view;

import com.seltatra.gaia.naked.utils.NakedUtils;

public class IInputMethodManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "com.android.internal.view.IInputMethodManager");
    }
}

/*
 * Exposes the constructor of ServiceStartArgs, found by its exact parameter list of a boolean, two
 * ints and an Intent; if the class or that constructor is missing, ctor stays null.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.content.Intent;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * android.app.ServiceStartArgs, the start arguments a service gets from API 26 on.
 */
public class ServiceStartArgsN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.ServiceStartArgs");

        @NIMethodParams({boolean.class, int.class, int.class, Intent.class})
        public static NakedConstructor<Object> ctor;
    }
}

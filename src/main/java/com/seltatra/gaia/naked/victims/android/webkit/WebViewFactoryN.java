/*
 * Exposes the static getUpdateService method of android.webkit.WebViewFactory, looked up by class
 * name and typed to return Object.
 */
package com.seltatra.gaia.naked.victims.android.webkit;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.webkit.WebViewFactory
 */
public class WebViewFactoryN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.webkit.WebViewFactory");
        public static NakedStaticMethod<Object> getUpdateService;
    }
}

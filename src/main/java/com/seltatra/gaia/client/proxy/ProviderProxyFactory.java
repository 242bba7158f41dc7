/*
 * Wraps a content provider interface in a dynamic proxy whose handler is chosen by the provider's
 * name. Three fixed names map to dedicated handlers. Every other name gets a handler that either
 * replaces package names or just forwards, depending on replacePackage. createProxy returns the
 * original unchanged when it already has a ProxyHandler behind it, or when no proxy could be made.
 */
package com.seltatra.gaia.client.proxy;

import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.content.IContentProviderN;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ProviderProxyFactory {

    private static final String TAG = GaiaConstants.getClassTag(ProviderProxyFactory.class);

    /**
     * This is filled once in the static block and only read afterwards.
     */
    private static final Map<String, ProxyHandlerFactory> factories = new HashMap<>();

    static {
        // The handlers for the three fixed names ignore replacePackage.
        factories.put("settings",
                new ProxyHandlerFactory() {
                    @Override
                    public ProxyHandler createHandler(boolean replacePackage, IInterface provider) {
                        return new SettingsProxy(provider, "settings");
                    }
                });

        factories.put("downloads",
                new ProxyHandlerFactory() {
                    @Override
                    public ProxyHandler createHandler(boolean replacePackage, IInterface provider) {
                        return new DownloadsProxy(provider, "downloads");
                    }
                });

        factories.put("com.parallelapps.dualappspro.download.provider",
                new ProxyHandlerFactory() {
                    @Override
                    public ProxyHandler createHandler(boolean replacePackage, IInterface provider) {
                        return new DualAppsDownloadProxy(provider, "com.parallelapps.dualappspro.download.provider");
                    }
                });

    }

    /**
     * An unknown name gets a fresh factory that captures the name, so this method never returns
     * null.
     */
    private static ProxyHandlerFactory getFactory(final String name) {
        ProxyHandlerFactory factory = factories.get(name);
        if (factory == null) {
            factory = new ProxyHandlerFactory() {
                @Override
                public ProxyHandler createHandler(boolean replacePackage, IInterface provider) {
                    if (replacePackage) {
                        return new PackageNameReplaceProxy(provider, name);
                    } else {
                        return new DefaultProviderProxy(provider, name);
                    }
                }
            };
        }
        return factory;
    }

    /**
     * The proxy implements only the provider interface class from IContentProviderN.G.ORG_CLASS
     * and is defined in the provider's own class loader. It is null if either input is null.
     */
    private static IInterface newProxy(IInterface provider, ProxyHandler handler) {
        IInterface proxy = null;

        if (provider != null && handler != null) {
            proxy = (IInterface) Proxy.newProxyInstance(provider.getClass()
                            .getClassLoader(), new Class[]{IContentProviderN.G.ORG_CLASS},
                    handler);
        }

        return proxy;
    }

    public static IInterface createProxy(boolean replacePackage, String name, IInterface origin) {
        Logger.d(TAG, "createProxy for: ", replacePackage, " ", name, " ", origin);
        IInterface proxy = origin;

        // This avoids wrapping a provider twice. A dynamic proxy whose handler is not a
        // ProxyHandler still gets wrapped.
        if (!(origin instanceof Proxy) || !(Proxy.getInvocationHandler(origin) instanceof ProxyHandler)) {
            ProxyHandler handler;
            
            ProxyHandlerFactory factory = getFactory(name);
            // getFactory always returns a factory, so this branch is always taken.
            if (factory != null) {
                handler = factory.createHandler(replacePackage, origin);
                Logger.d(TAG, "createProxy for: ", replacePackage, " ", name, " ", origin, " handler:", handler);
                proxy = newProxy(origin, handler);
                Logger.d(TAG, "createProxy created: ", proxy);
                // A null origin makes newProxy return null, and the original reference, here null,
                // is returned in its place.
                if (proxy == null) {
                    proxy = origin;
                }

            }
        }

        return proxy;
    }

    public interface ProxyHandlerFactory {
        ProxyHandler createHandler(boolean replacePackage, IInterface provider);
    }
}

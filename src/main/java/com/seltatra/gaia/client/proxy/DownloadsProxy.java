package com.seltatra.gaia.client.proxy;

import android.content.ContentValues;

import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;

import java.lang.reflect.Method;

/**
 * Handler of the system "downloads" provider: a download a guest inserts is the host's, so the
 * guest package is sent as the host's, also as the package its completion is told to.
 */
public class DownloadsProxy extends ProxyHandler {

    /**
     * The column of the package a finished download is broadcast to.
     */
    static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";

    public DownloadsProxy(Object base, String name) {
        super(base, name);
    }

    @Override
    protected void processArgs(Method method, Object... args) {
        HostIdentityHook.replaceIdentity(args);
        if (args == null) {
            return;
        }
        for (Object arg : args) {
            if (arg instanceof ContentValues && ((ContentValues) arg).containsKey(COLUMN_NOTIFICATION_PACKAGE)) {
                ((ContentValues) arg).put(COLUMN_NOTIFICATION_PACKAGE, MethodHook.getPackageName());
            }
        }
    }
}

package com.seltatra.gaia.client.proxy;

import android.net.Uri;

import java.lang.reflect.Method;

/**
 * Handler of the download provider a guest's "downloads" authority is sent to. The guest still
 * names content://downloads/... in its uris, so they are pointed at this provider's authority.
 */
public class DualAppsDownloadProxy extends DownloadsProxy {

    private final String authority;

    public DualAppsDownloadProxy(Object base, String name) {
        super(base, name);
        authority = name;
    }

    /**
     * For example content://downloads/my_downloads/5 becomes content://<authority>/my_downloads/5.
     */
    @Override
    protected void processArgs(Method method, Object... args) {
        super.processArgs(method, args);
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Uri && "downloads".equals(((Uri) args[i]).getAuthority())) {
                args[i] = ((Uri) args[i]).buildUpon().authority(authority).build();
            } else if ("downloads".equals(args[i])) {
                args[i] = authority;
            }
        }
    }
}

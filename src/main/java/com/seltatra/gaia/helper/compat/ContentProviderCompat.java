/*
 * Calls content providers and manages ContentProviderClient lifetimes across API levels. Below API
 * 17, callProvider goes straight through ContentResolver. Otherwise it acquires a client with
 * retries, invokes call on it and releases it in a finally block. Clients are unstable from API
 * 16, and acquisition retries up to five more times, 100 ms apart, whether it is keyed by Uri or
 * by authority name.
 */
package com.seltatra.gaia.helper.compat;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

public class ContentProviderCompat {
    private static final String logTag = GaiaConstants.getClassTag(ContentProviderCompat.class);

    public static Bundle callProvider(Context ctx, Uri uri, String method, String arg, Bundle extras) {
        if (Build.VERSION.SDK_INT < 17) {
            return ctx.getContentResolver().call(uri, method, arg, extras);
        }

        // The retry helper can still return null; client.call then throws a NullPointerException
        // that the generic catch logs, so the result is null. releaseClient ignores a null client.
        ContentProviderClient client = acquireClientWithRetry(ctx, uri);
        Bundle out = null;
        try {
            try {
                // A RemoteException or any other exception is only logged, so callers get a null
                // Bundle rather than an exception.
                out = client.call(method, arg, extras);
            } catch (RemoteException e) {
                Logger.warn(logTag, "call", e);
            } catch (Exception e) {
                Logger.warn(logTag, "call", e);
            }
        } finally {
            releaseClient(client);
        }
        return out;
    }

    private static ContentProviderClient acquireClient(Context ctx, Uri uri) {
        if (Build.VERSION.SDK_INT >= 16) {
            // With an unstable client, the caller's process is not killed if the provider's
            // process dies.
            return ctx.getContentResolver().acquireUnstableContentProviderClient(uri);
        } else {
            return ctx.getContentResolver().acquireContentProviderClient(uri);
        }
    }

    public static ContentProviderClient acquireClientWithRetry(Context ctx, Uri uri) {
        ContentProviderClient client = acquireClient(ctx, uri);
        if (client == null) {
            // There is one initial attempt plus up to five retries, each after a 100 ms sleep. A
            // missing provider therefore blocks the calling thread for about 500 ms before null is
            // returned, and the check at the top of the loop exits as soon as a retry succeeds.
            for (int i = 0; i < 5; i++) {
                if (client != null) {
                    break;
                }
                SystemClock.sleep(100);
                client = acquireClient(ctx, uri);
            }
        }
        return client;
    }

    /**
     * Uses the same retry scheme as the Uri variant, keyed by authority name instead.
     */
    public static ContentProviderClient acquireClientWithRetry(Context ctx, String name) {
        ContentProviderClient client = acquireClient(ctx, name);
        if (client == null) {
            for (int i = 0; i < 5; i++) {
                if (client != null) {
                    break;
                }
                SystemClock.sleep(100);
                client = acquireClient(ctx, name);
            }
        }
        return client;
    }

    private static ContentProviderClient acquireClient(Context ctx, String name) {
        if (Build.VERSION.SDK_INT >= 16) {
            return ctx.getContentResolver().acquireUnstableContentProviderClient(name);
        } else {
            return ctx.getContentResolver().acquireContentProviderClient(name);
        }
    }

    public static void releaseClient(ContentProviderClient client) {
        if (client == null) {
            return;
        }
        try {
            // close takes the place of release from API 24. Exceptions from either are swallowed,
            // so releasing never throws out of callProvider's finally block.
            if (Build.VERSION.SDK_INT >= 24) {
                client.close();
            } else {
                client.release();
            }
        } catch (Exception e) {
        }
    }
}

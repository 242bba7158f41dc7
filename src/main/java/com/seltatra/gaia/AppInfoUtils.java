package com.seltatra.gaia;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.util.Arrays;

/**
 * Application infos and intents as the engine reads and logs them.
 */
public class AppInfoUtils {

    /**
     * The path of the app's base apk, or null when it has none.
     */
    public static String getApkPath(ApplicationInfo info) {
        return info.sourceDir != null ? info.sourceDir : info.publicSourceDir;
    }

    /**
     * A short form for logs: the component, else the action, and the data.
     */
    public static String describe(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        sb.append(intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction());
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        return sb.append('}').toString();
    }

    /**
     * The arguments of a call for logs; intents in their short form.
     */
    public static String argsToString(Object[] args) {
        if (args == null) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object arg = args[i];
            if (arg instanceof Intent) {
                sb.append(describe((Intent) arg));
            } else if (arg instanceof Object[]) {
                sb.append(Arrays.deepToString((Object[]) arg));
            } else {
                sb.append(arg);
            }
        }
        return sb.append(']').toString();
    }
}

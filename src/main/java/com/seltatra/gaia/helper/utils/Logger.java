package com.seltatra.gaia.helper.utils;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The one logger of the engine and the app. Each call takes the parts of its message: a first
 * part holding a '%' formats the others, otherwise the parts are joined in order. A Throwable
 * as the last part is logged with its stack trace.
 */
public class Logger {

    public static void debug(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debugFormat(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void log(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void logParts(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void trace(String tag, Object... parts) {
        print(Log.VERBOSE, tag, parts);
    }

    public static void verbose(String tag, Object... parts) {
        print(Log.VERBOSE, tag, parts);
    }

    public static void v(String tag, Object... parts) {
        print(Log.VERBOSE, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void infoFormat(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void exception(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void logException(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void logThrowable(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    private static void print(int priority, String tag, Object... parts) {
        if (parts == null || parts.length == 0) {
            return;
        }
        int count = parts.length;
        Throwable tr = parts[count - 1] instanceof Throwable ? (Throwable) parts[count - 1] : null;
        if (tr != null && count > 1) {
            count--;
        }
        String msg = null;
        if (count > 1 && parts[0] instanceof String && ((String) parts[0]).indexOf('%') >= 0) {
            Object[] args = new Object[count - 1];
            System.arraycopy(parts, 1, args, 0, args.length);
            try {
                msg = String.format(Locale.ENGLISH, (String) parts[0], args);
            } catch (IllegalFormatException ignored) {
                // not a format: the parts are joined below
            }
        }
        if (msg == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                sb.append(parts[i]);
            }
            msg = sb.toString();
        }
        Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}

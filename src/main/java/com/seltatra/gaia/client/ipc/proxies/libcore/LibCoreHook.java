/*
 * Replaces the static os field of libcore.io.Libcore with a proxy that a ProxyFactory builds
 * around the current Os, with one PathHook added for each name in PATH_METHODS. Each PathHook
 * passes every String argument of its call through redirect. The redirect turns a guest's
 * /data/data/pkg or /data/user/N/pkg path into the data directory AppPathProvider gives for the
 * current package and virtual user. The factory field is the state that inject and needsRehook
 * share: both compare the live field value with the factory's proxy to tell whether the proxy is
 * still in place.
 */
package com.seltatra.gaia.client.ipc.proxies.libcore;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.os.GaiaUserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Puts a proxy in place of libcore's Os, through which every file call of the process goes, so
 * that a guest naming its data directory the way an installed app would (/data/data/pkg or
 * /data/user/N/pkg) reaches the data directory the engine keeps for it.
 */
public class LibCoreHook implements Hook {
    private static final String TAG = GaiaConstants.getClassTag(LibCoreHook.class);

    /**
     * The Os calls that take paths.
     */
    private static final String[] PATH_METHODS = {"access", "chmod", "chown", "lchown", "lstat", "stat",
            "statvfs", "mkdir", "mkfifo", "open", "remove", "rename", "symlink", "link", "readlink",
            "realpath", "execv", "execve", "getxattr", "setxattr", "removexattr", "listxattr", "utimes",
            "truncate"};

    private ProxyFactory<Object> factory;

    /**
     * The field is static, so callers read and write it with a null receiver; setAccessible is
     * needed because it is not public.
     */
    private static Field getOsField() throws ReflectiveOperationException {
        Field field = Class.forName("libcore.io.Libcore").getDeclaredField("os");
        field.setAccessible(true);
        return field;
    }

    @Override
    public void inject() {
        try {
            Field field = getOsField();
            Object os = field.get(null);
            // A second inject returns here while the proxy is still installed, so the proxy never
            // gets wrapped inside another proxy of its own.
            if (factory != null && os == factory.getProxy()) {
                return;
            }
            // Wraps whatever Os the field holds now, which after a replacement may be some other
            // object than the one first wrapped.
            factory = new ProxyFactory<>(os);
            for (String name : PATH_METHODS) {
                factory.addHook(new PathHook(name));
            }
            // The field is set only after every hook is added, so no call can go through a proxy
            // that still lacks some of them.
            field.set(null, factory.getProxy());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Libcore.os not replaced", e);
        }
    }

    @Override
    public boolean needsRehook() {
        try {
            // True when nothing was injected yet or when another value has since replaced the
            // proxy; a failed read answers false, so no re-inject is attempted.
            return factory == null || getOsField().get(null) != factory.getProxy();
        } catch (ReflectiveOperationException e) {
            Logger.warn(TAG, "Libcore.os not readable", e);
            return false;
        }
    }

    /**
     * For example "/data/data/com.guest/files/a" becomes "<guest data dir>/files/a".
     */
    static String redirect(String path) {
        // With no current guest package or a null path, the path passes through unchanged.
        String pkg = ClientContext.get().getCurrentPackageName();
        if (pkg == null || path == null) {
            return path;
        }
        String rest = null;
        String dataPrefix = "/data/data/" + pkg;
        if (path.startsWith(dataPrefix)) {
            rest = path.substring(dataPrefix.length());
        } else if (path.startsWith("/data/user/")) {
            // Finds the slash after the user number: for /data/user/0/com.guest/x it sits at index
            // 12, and the package name must start right after it.
            int slash = path.indexOf('/', "/data/user/".length());
            if (slash > 0 && path.startsWith(pkg, slash + 1)) {
                rest = path.substring(slash + 1 + pkg.length());
            }
        }
        // rest must be empty or start with a slash, so a path such as /data/data/com.guestx is not
        // taken as belonging to com.guest and stays as it is.
        if (rest == null || !(rest.isEmpty() || rest.startsWith("/"))) {
            return path;
        }
        // For /data/user/0/com.guest/files/a, rest is /files/a and is appended unchanged to the
        // engine's directory for this package and the calling virtual user.
        return AppPathProvider.getUserDataDir(GaiaUserHandle.myVuserId(), pkg).getPath() + rest;
    }

    static class PathHook extends NamedHook {
        PathHook(String methodName) {
            super(methodName);
        }

        @Override
        public boolean shouldProxy(Object receiver, Method method, Object... args) {
            // Every String argument is taken as a path and rewritten in the args array itself
            // before super.shouldProxy receives it; arguments of other types, such as modes or
            // descriptors, are left alone.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof String) {
                        args[i] = redirect((String) args[i]);
                    }
                }
            }
            return super.shouldProxy(receiver, method, args);
        }
    }
}

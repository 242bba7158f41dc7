package com.seltatra.gaia.client.ipc.proxies;

import android.os.Process;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.os.GaiaUserHandle;

import java.lang.reflect.Method;

/**
 * Sends a guest's call on to the system service as the host's: the system knows the process only
 * as the host, so an argument naming the guest package is replaced by the host package, and one
 * holding the guest's uid by the process's own uid.
 */
public class HostIdentityHook extends NamedHook {

    public HostIdentityHook(String methodName) {
        super(methodName);
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... args) {
        replaceIdentity(args);
        return super.shouldProxy(receiver, method, args);
    }

    /**
     * For example ("com.guest", 10057) from a guest of app id 10057 becomes ("com.host", the
     * host's uid); other arguments are left as they are.
     */
    public static void replaceIdentity(Object[] args) {
        if (args == null) {
            return;
        }
        String guestPackage = ClientContext.get().getCurrentPackageName();
        int vuid = ClientContext.get().getVuid();
        int appId = GaiaUserHandle.getVappId(vuid);
        // Below the first application uid there is no guest uid to replace.
        boolean hasUid = appId >= Process.FIRST_APPLICATION_UID;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof String && arg.equals(guestPackage)) {
                args[i] = ClientContext.get().getHostPackageName();
            } else if (hasUid && arg instanceof Integer && ((Integer) arg == vuid || (Integer) arg == appId)) {
                args[i] = Process.myUid();
            }
        }
    }
}

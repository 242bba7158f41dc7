package com.seltatra.gaia.client.hook.proxies.window;

import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;

import java.lang.reflect.Method;

/**
 * The "window" calls ScreenCaptureBinderHook intercepts.
 */
public class WindowMethodHooks {

    /**
     * Sent on as the host's.
     */
    static class AddAppToken extends HostIdentityHook {
        AddAppToken() {
            super("addAppToken");
        }
    }

    /**
     * Turning screen capture off is a device admin's right, which the host is not, so a guest's
     * call is dropped instead of failing.
     */
    static class SetScreenCaptureDisabled extends MethodHook {
        @Override
        public String getMethodName() {
            return "setScreenCaptureDisabled";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            return null;
        }
    }
}

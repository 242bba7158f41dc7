/*
 * Reflective access to the hidden VMRuntime. The static getRuntime supplies the runtime instance,
 * and the instance method is64Bit is then called on it. Util combines the two steps.
 */
package com.seltatra.gaia.naked.victims.dalvik.system;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class VMRuntimeN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "dalvik.system.VMRuntime");

        public static NakedStaticMethod<Object> getRuntime;
        /**
         * From API 21 on.
         */
        public static NakedMethod<Boolean> is64Bit;
    }

    public static class Util {

        /**
         * Whether this process runs a 64-bit VM; false where the platform cannot tell.
         */
        public static boolean isRunning64BitVM() {
            // Either handle can be unset, for instance is64Bit below API 21, so the method answers
            // false rather than calling through null.
            if (G.getRuntime == null || G.is64Bit == null) {
                return false;
            }
            // is64Bit is an instance method, so it runs on the object getRuntime returns.
            // Boolean.TRUE.equals turns a null result into false.
            return Boolean.TRUE.equals(G.is64Bit.call(G.getRuntime.call()));
        }
    }
}

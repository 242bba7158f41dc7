/*
 * Supplies three hooks for the alarm service proxy, each registered in installHooks. The set hook
 * rewrites its arguments in place and then lets the call proceed. The setTime and setTimeZone
 * hooks return a value without invoking the method, so those calls never reach the service.
 */
package com.seltatra.gaia.client.e.d.alarm;

import android.os.Build;
import android.os.IInterface;
import android.os.WorkSource;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.helper.utils.ArrayUtils;

import java.lang.reflect.Method;

public class AlarmMethodHooks extends AnnotatedProxyFactory<IInterface> {

    public AlarmMethodHooks(IInterface baseObject) {
        super(baseObject);
    }

    @Override
    protected void installHooks() {
        addHook(new AlarmSetHook());

        addHook(new AlarmSetTimeHook());

        addHook(new AlarmSetTimeZoneHook());

    }

    private static class AlarmSetHook extends MethodHook {

        @Override
        public String getMethodName() {
            return "set";
        }

        @Override
        public boolean shouldProxy(Object proxy, Method method, Object... args) {
            // From N on, a String first argument is replaced with getPackageName(). On earlier
            // versions, or when the first argument is not a String, it is left as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (args[0] instanceof String) {
                    args[0] = getPackageName();
                }
            }
            // The first argument found by indexOfExactClass for WorkSource is set to null. A
            // negative index means none was found, and args stay unchanged.
            int workSourceIndex = ArrayUtils.indexOfExactClass(args, WorkSource.class);
            if (workSourceIndex >= 0) {
                args[workSourceIndex] = null;
            }
            // The result is true whatever the arguments were, with args already modified in place.
            return true;
        }
    }

    private static class AlarmSetTimeHook extends MethodHook {

        @Override
        public String getMethodName() {
            return "setTime";
        }

        @Override
        public Object invokeMethod(Object proxy, Method method, Object... args) {
            // The value returned depends on the version: false from Lollipop on, null before that.
            // In both cases the service method is never invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            return null;
        }

    }

    private static class AlarmSetTimeZoneHook extends MethodHook {

        @Override
        public String getMethodName() {
            return "setTimeZone";
        }

        @Override
        public Object invokeMethod(Object proxy, Method method, Object... args) {
            // Returns null without calling the service, so this call does not change the time
            // zone.
            return null;
        }
    }

}

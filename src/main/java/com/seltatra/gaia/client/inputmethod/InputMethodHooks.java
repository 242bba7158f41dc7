/*
 * Holds the input method hooks that InputMethodService's factory picks up through its ProxyTarget
 * annotation. The base hook rewrites the package name of an EditorInfo argument and then calls the
 * real method. Two subclasses reuse that logic under the method names windowGainedFocus and
 * startInput.
 */
package com.seltatra.gaia.client.inputmethod;

import android.view.inputmethod.EditorInfo;

import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.helper.utils.ArrayUtils;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

class InputMethodHooks {

    static class StartInputOrWindowGainedFocusHook extends MethodHook {

        @Override
        public String getMethodName() {
            return "startInputOrWindowGainedFocus";
        }

        @SneakyThrows
        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            // fix the package name for query the input method info
            int i = ArrayUtils.indexOfExactClass(args, EditorInfo.class);
            // indexOfExactClass gives -1 when no argument is exactly of class EditorInfo; the call
            // then goes through with its arguments unchanged.
            if (i != -1) {
                ((EditorInfo) args[i]).packageName = getPackageName();
            }

            return method.invoke(who, args);
        }

    }

    static class WindowGainedFocusHook extends StartInputOrWindowGainedFocusHook {

        @Override
        public String getMethodName() {
            return "windowGainedFocus";
        }

    }

    static class StartInputHook extends StartInputOrWindowGainedFocusHook {

        @Override
        public String getMethodName() {
            return "startInput";
        }

    }


}

/*
 * A named method hook that writes getPackageName() into the packageName of a
 * WindowManager.LayoutParams argument, if there is one, and then invokes the method on the proxy
 * object by reflection.
 */
package com.seltatra.gaia.client.e.d.ar.window;

import android.view.WindowManager;

import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.helper.utils.ArrayUtils;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

/*package*/ class WindowManagerHook extends NamedHook {

    public WindowManagerHook(String name) {
        super(name);
    }

    @SneakyThrows
    @Override
    public Object invokeMethod(Object proxy, Method method, Object... args)  {
        // An index of -1 means there is no such argument, and a null entry at the found index is
        // skipped; in either case the call is still forwarded.
        int index = ArrayUtils.indexOfExactClass(args, WindowManager.LayoutParams.class);
        if (index != -1) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) args[index];
            if (layoutParams != null) {
                layoutParams.packageName = getPackageName();
            }
        }
        // The call goes to the proxy argument passed in. @SneakyThrows lets checked reflection
        // exceptions escape without a throws clause.
        return method.invoke(proxy, args);
    }
}

/*
 * Hooks the search service, marked for Jelly Bean MR1. launchLegacyAssist gets a NamedHook.
 * getSearchableInfo gets a custom hook that forwards the call only when the component is null or
 * does not resolve to an activity.
 */
package com.seltatra.gaia.client.e.d.search;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.hook.NamedHook;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SearchProxy extends AnnotatedProxyFactory<IInterface> {
    public SearchProxy(IInterface base) {
        super(base);
    }

    @Override
    protected void installHooks() {
        addHook(new NamedHook("launchLegacyAssist"));
        addHook(new SearchableInfoHook());
    }

    /**
     * Matches by the name getSearchableInfo and treats the first argument as a ComponentName.
     */
    private static class SearchableInfoHook extends MethodHook {
        @Override
        public Object invokeMethod(Object proxy, Method method, Object... args) {
            try {
                ComponentName componentName = (ComponentName) args[0];
                // Resolution uses the client context's PackageManager with flags 0. For example, a
                // null component is forwarded, while a component that resolves returns null
                // without invoking the method.
                if (componentName == null || ClientContext.get().getContext().getPackageManager()
                        .resolveActivity(new Intent().setComponent(componentName), 0) == null) {
                    return method.invoke(proxy, args);
                }
                // A resolvable component yields null.
                return null;
            } catch (Throwable t) {
                // Any failure propagates as the original throwable.
                throw sneakyThrow(t);
            }
        }

        @Override
        public String getMethodName() {
            return "getSearchableInfo";
        }

        // Rethrows a checked throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Keeps MethodHook objects keyed by method name. addHook keeps the first hook registered under a
 * name, while putAllHooks and addRegistry overwrite existing names.
 */
package com.seltatra.gaia.client.hook;

import android.text.TextUtils;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class HookRegistry {
    private static final String TAG = GaiaConstants.getClassTag(HookRegistry.class);

    private Map<String, MethodHook> hooks = new HashMap<String, MethodHook>();

    public MethodHook addHook(MethodHook mh) {
        if (mh != null) {
            // A null hook, or one with a null or empty name, is not stored but is still returned.
            if (!TextUtils.isEmpty(mh.getMethodName())) {
                // On a duplicate name the stored hook stays, and the caller still gets back the
                // new, unstored one.
                if (hooks.containsKey(mh.getMethodName())) {
                    Logger.warn(TAG, "The Hook(%s, %s) you added has been in existence.", mh.getMethodName(), mh.getClass().getName());
                } else {
                    hooks.put(mh.getMethodName(), mh);
                }
            }
        }
        return mh;
    }

    public <H extends MethodHook> H getHook(String methodName) {
        // The cast is unchecked; a mismatched H fails with ClassCastException where the caller
        // assigns the result.
        return (H) hooks.get(methodName);
    }

    public Map<String, MethodHook> getHooks() {
        // The live map is returned, so changes a caller makes to it change this registry.
        return hooks;
    }

    public void addRegistry(HookRegistry registry) {
        putAllHooks(registry.getHooks());
    }

    public void putAllHooks(Map<String, MethodHook> newHooks) {
        // Entries with names already present are replaced, unlike in addHook.
        hooks.putAll(newHooks);
    }

    private void logHooks() {
        StringBuilder sb = new StringBuilder(50);
        sb.append("*********************");
        for (MethodHook h : hooks.values()) {
            sb.append(h.getMethodName());
            sb.append("\n");
        }
        sb.append("*********************");
        Logger.log(TAG, sb.toString());
    }
}

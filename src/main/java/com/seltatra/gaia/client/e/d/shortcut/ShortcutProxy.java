/*
 * Puts identity hooks on the "shortcut" service and rewrites the shortcuts a guest publishes. For
 * the publishing calls, PublishShortcutsHook first walks the arguments for ShortcutInfo objects,
 * whether passed alone or inside a ParceledListSlice. fixShortcut replaces each intent of such a
 * shortcut with one built by toProxyIntent. Then, like every other listed call, the arguments get
 * the host's package and uid in place of the guest's.
 */
package com.seltatra.gaia.client.e.d.shortcut;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.helper.utils.ReflectUtils;
import com.seltatra.gaia.os.GaiaUserHandle;

import java.lang.reflect.Method;

/**
 * Hooks of the "shortcut" service. A guest's shortcuts are published as the host's, and each
 * shortcut intent, which the launcher could not start, is sent through GuestShortcutProxyActivity
 * with the guest intent in its extras, as the engine's own launcher shortcuts are.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public class ShortcutProxy extends AnnotatedProxyFactory<IInterface> {

    public ShortcutProxy(IInterface base) {
        super(base);
    }

    @Override
    protected void installHooks() {
        // These calls can carry ShortcutInfo objects whose intents must be replaced before the
        // system stores them.
        for (String name : new String[]{"setDynamicShortcuts", "addDynamicShortcuts", "updateShortcuts",
                "requestPinShortcut", "createShortcutResultIntent", "pushDynamicShortcut"}) {
            addHook(new PublishShortcutsHook(name));
        }
        // These calls carry no shortcut intents, so the identity swap is all they need.
        for (String name : new String[]{"getShortcuts", "getDynamicShortcuts", "getManifestShortcuts",
                "getPinnedShortcuts", "removeDynamicShortcuts", "removeAllDynamicShortcuts",
                "removeLongLivedShortcuts", "disableShortcuts", "enableShortcuts",
                "getMaxShortcutCountPerActivity", "getRemainingCallCount", "getRateLimitResetTime",
                "getIconMaxDimensions", "reportShortcutUsed", "isRequestPinItemSupported",
                "getShareTargets", "hasShareTargets", "onApplicationActive"}) {
            addHook(new HostIdentityHook(name));
        }
    }

    /**
     * The guest intent behind a shortcut: for example a guest's compose screen becomes the
     * host's GuestShortcutProxyActivity with that intent and the guest's user in its extras.
     */
    static Intent toProxyIntent(Intent target) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(MethodHook.getPackageName(), GaiaConstants.GUEST_SHORTCUT_PROXY_CLASS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Both a Parcelable copy of the guest intent and its toUri(0) string form travel in the
        // extras.
        intent.putExtra("_GAIA|_intent_", target);
        intent.putExtra("_GAIA|_uri_", target.toUri(0));
        // The intent alone does not name the virtual user, so the guest's user id from
        // GaiaUserHandle.myVuserId() is added.
        intent.putExtra("_GAIA|_user_id_", GaiaUserHandle.myVuserId());
        return intent;
    }

    static void fixShortcut(ShortcutInfo info) {
        Intent[] intents = info.getIntents();
        // A shortcut without intents is left unchanged.
        if (intents == null) {
            return;
        }
        // Intents are wrapped in order, so a shortcut with two intents gets two proxy intents in
        // the same positions.
        Intent[] proxied = new Intent[intents.length];
        for (int i = 0; i < intents.length; i++) {
            proxied[i] = toProxyIntent(intents[i]);
        }
        // The array is wrapped in an Object[] so it reaches setIntents as its single argument
        // instead of being spread as varargs.
        ReflectUtils.on(info).call("setIntents", new Object[]{proxied});
    }

    static class PublishShortcutsHook extends HostIdentityHook {
        PublishShortcutsHook(String methodName) {
            super(methodName);
        }

        @Override
        public boolean shouldProxy(Object receiver, Method method, Object... args) {
            // The arguments are changed in place before the identity swap, so the system receives
            // the proxied intents; arguments of other types pass through untouched.
            for (Object arg : args) {
                if (arg instanceof ShortcutInfo) {
                    fixShortcut((ShortcutInfo) arg);
                } else if (arg instanceof ParceledListSlice) {
                    for (Object item : ((ParceledListSlice<?>) arg).getList()) {
                        if (item instanceof ShortcutInfo) {
                            fixShortcut((ShortcutInfo) item);
                        }
                    }
                }
            }
            return super.shouldProxy(receiver, method, args);
        }
    }
}

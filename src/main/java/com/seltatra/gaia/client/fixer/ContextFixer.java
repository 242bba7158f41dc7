/*
 * Makes a Context report the guest package and use refreshed services. A failing getPackageName
 * probe reports a crash and stops everything else. Otherwise the GraphicsStats hook is ensured and
 * the cached package manager is cleared and rebuilt, whether or not a guest runs. Only while a
 * guest is running does the code point the DropBoxManager at the hook proxy and write the guest
 * package name into the base, op (API 19+) and ContentResolver (API 18+) package-name fields. All
 * field writes target the implementation context resolved from the argument, not the wrapper
 * passed in.
 */
package com.seltatra.gaia.client.fixer;

import android.content.Context;
import android.os.Build;
import android.os.DropBoxManager;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.InvocationStubManager;
import com.seltatra.gaia.client.dropbox.DropBoxManagerService;
import com.seltatra.gaia.client.graphicsstats.GraphicsStatsService;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.exception.ReflectException;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ReflectUtils;
import com.seltatra.gaia.naked.victims.android.app.ContextImplN;
import com.seltatra.gaia.naked.victims.android.content.ContentResolverN;

public class ContextFixer {
    private static final String TAG = GaiaConstants.getClassTag(ContextFixer.class);

    public static void fixContext(Context context) {
        Logger.verbose(TAG, "fixContext start on: %s", context);
        try {
            // The call serves only as a probe: if it throws, the context is left untouched and the
            // method returns.
            context.getPackageName();
        } catch (Throwable e) {
            BugReporterProxy.getInstance().reportCrash(e, "UNKOWN", "UNKOWN", "FIX_CONTEXT", null);
            Logger.error(TAG, "fixContext over due to context.getPackageName() Exception on " + ClientContext.get().getProcessDescription(), e);
            return;
        }

        InvocationStubManager.getInstance().ensureHook(GraphicsStatsService.class);

        // Every reflective field write below goes to this resolved implementation context.
        Context contextImpl = ContextImplN.Util.getContextImpl(context);
        // fix mPackageManager
        ContextImplN.G.mPackageManager.set(contextImpl, null);
        try {
            // With the cached field cleared, getPackageManager builds a new package manager; a
            // failure is only logged and the fix continues.
            contextImpl.getPackageManager();
        } catch (Throwable e) {
            Logger.error(TAG, "fixContext guest over due to getPackageManager Exception on " + ClientContext.get().getProcessDescription(), e);
        }

        // Processes without a running guest keep their own package names; only the package-manager
        // reset above applies to them.
        if (!ClientContext.get().isGuestRunning()) {
            Logger.debug(TAG, "fixContext guest over on " + ClientContext.get().getProcessDescription());
            return;
        }

        // Fetched from contextImpl so that the manager patched below is the instance this context
        // hands out.
        final DropBoxManager dropBoxManager = (DropBoxManager) contextImpl.getSystemService(Context.DROPBOX_SERVICE);


        DropBoxManagerService dropBoxManagerService = InvocationStubManager.getInstance().getStub(DropBoxManagerService.class);
        // Without a registered stub the manager keeps its own service; a reflection failure is
        // logged and the package-name fixes still run.
        if (dropBoxManagerService != null) {
            try {
                ReflectUtils.on(dropBoxManager)
                        .set("mService", dropBoxManagerService.getHookHandler().getProxy());
            } catch (ReflectException e) {
                Logger.error(TAG, "fixContext over due to reflect exception on " + ClientContext.get().getProcessDescription(), e);
            }
        }

        // Each of the three writes below uses this same guest package name.
        String packageName = ClientContext.get().getPackageName();

        // fix mBasePackageName
        ContextImplN.G.mBasePackageName.set(contextImpl, packageName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // fix mOpPackageName
            ContextImplN.K19.mOpPackageName.set(contextImpl, packageName);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // fix mPackageName for ContentResolver
            ContentResolverN.A.ContextImpl.J18.mPackageName.set(contextImpl.getContentResolver(), packageName);
        }
        Logger.verbose(TAG, "after fix mBasePackageName: %s", ContextImplN.G.mBasePackageName.get(contextImpl));
        Logger.verbose(TAG, "fixContext over on: %s", contextImpl);
    }
}

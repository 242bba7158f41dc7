/*
 * Handles a cross-process request asking whether a guest activity is likely to appear as a dialog.
 * It reads an ActivityInfo from the client bundle and resolves the activity theme's Window
 * attributes, first through StubActivityResolver and failing that through the guest app's own
 * Resources. It then writes a result code and a likely-dialog flag to the stub bundle. A floating,
 * translucent or wallpaper-showing window counts as likely to be a dialog.
 */
package com.seltatra.gaia.helper.compat.dialog;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.naked.victims.com.android.internal.RN;
import com.seltatra.gaia.server.Gaia32bit64bitProvider;
import com.seltatra.gaia.server.am.StubActivityResolver;

public class ActivityDialogChecker implements Gaia32bit64bitProvider.CallHandler {
    /**
     * These are the Bundle keys shared with the caller: the vpid and activity info are read from
     * clientData, and the result and likely-dialog flag are written to stubData.
     */
    public static final String vpidKey = ".vpid";
    public static final String activityInfoKey = ".activity_info";
    public static final String resultKey = ".result";
    public static final String likelyDialogKey = ".likely_dialog";

    private static final String logTag = GaiaConstants.getClassTag(ActivityDialogChecker.class);

    @Override
    public void handle(Bundle clientData, Bundle stubData) {
        clientData.getInt(vpidKey);
        ActivityInfo activityInfo = clientData.getParcelable(activityInfoKey);
        // Without an ActivityInfo the method returns before writing anything, so the stub bundle
        // carries neither a result nor a flag.
        if (activityInfo == null)
            return;
        boolean translucent = false;
        boolean windowIsFloating = false;
        boolean windowShowWallpaper = false;

        try {
            // The Window styleable array and attribute indexes come from internal resources
            // through reflection, and they index into whichever attribute set is obtained below. A
            // failed lookup lands in the catch.
            final int[] windowStyleable = RN.G.styleable.Window.get();
            final int windowIsTranslucentAttr = RN.G.styleable.Window_windowIsTranslucent.get();
            final int windowIsFloatingAttr = RN.G.styleable.Window_windowIsFloating.get();
            final int windowShowWallpaperAttr = RN.G.styleable.Window_windowShowWallpaper.get();

            Logger.warn(logTag, "fetchStubActivity using info from system (may cause some problem)");
            StubActivityResolver.StubResolution fetched =
                    StubActivityResolver.getInstance().resolve(activityInfo.packageName, activityInfo.theme, windowStyleable);

            if (fetched != null && fetched.attributes != null) {
                windowShowWallpaper = fetched.attributes.getBoolean(windowShowWallpaperAttr, false);
                translucent = fetched.attributes.getBoolean(windowIsTranslucentAttr, false);
                windowIsFloating = fetched.attributes.getBoolean(windowIsFloatingAttr, false);
            } else {
                // Fall back to the guest app's own resources
                Resources appResources = GuestAppManager.getInstance().getAppResources(activityInfo.packageName);
                if (appResources != null) {
                    Resources.Theme theme = appResources.newTheme();
                    // A fresh theme is styled from the activity's theme resource id, and each
                    // attribute missing from it reads as false.
                    TypedArray typedArray = theme.obtainStyledAttributes(activityInfo.theme, windowStyleable);
                    if (typedArray != null) {
                        windowShowWallpaper = typedArray.getBoolean(windowShowWallpaperAttr, false);
                        translucent = typedArray.getBoolean(windowIsTranslucentAttr, false);
                        windowIsFloating = typedArray.getBoolean(windowIsFloatingAttr, false);
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure reports -1 and leaves the likely-dialog flag unwritten.
            stubData.putInt(resultKey, -1);
            e.printStackTrace();
            return;
        }
        // A result of 0 marks success. The flag is true if any one of the three attributes is
        // true, so a translucent but non-floating window still counts. If neither source yields
        // attributes, all three stay false and the result is 0 with the flag false.
        stubData.putInt(resultKey, 0);
        stubData.putBoolean(likelyDialogKey, (windowIsFloating || translucent || windowShowWallpaper));
    }
}

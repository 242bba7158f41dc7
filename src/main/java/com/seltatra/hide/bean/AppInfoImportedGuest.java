package com.seltatra.hide.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.seltatra.gaia.remote.GuestAppInfo;

/**
 * A guest package imported into the engine, in its first user space (0).
 */
public class AppInfoImportedGuest extends GuestAppItem {
    private final String packageName;
    private final String name;
    private final Drawable icon;
    /**
     * False while the app is being launched, so a second tap does not launch it again.
     */
    public boolean enabled = true;

    public AppInfoImportedGuest(Context context, GuestAppInfo guest) {
        packageName = guest.packageName;
        ApplicationInfo info = guest.getApplicationInfo(0);
        PackageManager pm = context.getPackageManager();
        name = info.loadLabel(pm).toString();
        icon = info.loadIcon(pm);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getUserId() {
        return 0;
    }
}

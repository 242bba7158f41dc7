package com.seltatra.gaia.server.am;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.pm.GuestPackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads window attributes of guest activities' themes from the guest's own resources, to choose
 * the stub an activity is shown in. Results are kept per package, theme and attribute set.
 */
public class StubActivityResolver {
    private static final String TAG = GaiaConstants.getClassTag(StubActivityResolver.class);

    private static final StubActivityResolver INSTANCE = new StubActivityResolver();

    public static StubActivityResolver getInstance() {
        return INSTANCE;
    }

    /**
     * The attributes of one theme, indexed like the attribute array asked for.
     */
    public static final class StubResolution {
        public final TypedArray attributes;

        StubResolution(TypedArray attributes) {
            this.attributes = attributes;
        }
    }

    private final Map<String, Map<String, StubResolution>> cache = new HashMap<>();

    /**
     * Null when the package is not installed for user 0 or its resources cannot be read.
     */
    public synchronized StubResolution resolve(String packageName, int theme, int[] attrs) {
        Map<String, StubResolution> entries = cache.get(packageName);
        if (entries == null) {
            entries = new HashMap<>();
            cache.put(packageName, entries);
        }
        String key = theme + Arrays.toString(attrs);
        StubResolution resolution = entries.get(key);
        if (resolution != null) {
            return resolution;
        }
        Resources resources = getResources(packageName);
        if (resources == null) {
            return null;
        }
        Resources.Theme t = resources.newTheme();
        t.applyStyle(theme, true);
        resolution = new StubResolution(t.obtainStyledAttributes(attrs));
        entries.put(key, resolution);
        return resolution;
    }

    /**
     * Forgets what was read of the package, as after it is updated or removed.
     */
    public synchronized void remove(String packageName) {
        cache.remove(packageName);
    }

    private static Resources getResources(String packageName) {
        ApplicationInfo info = GuestPackageManager.get().getApplicationInfo(packageName, 0, 0);
        if (info == null) {
            return null;
        }
        Context context = ClientContext.get().getContext();
        try {
            return context.getPackageManager().getResourcesForApplication(info);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "no resources for %s", packageName);
            return null;
        }
    }
}

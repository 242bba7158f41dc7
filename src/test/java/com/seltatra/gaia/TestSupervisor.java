package com.seltatra.gaia;

import android.app.Application;

import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.server.GServiceProvider;
import com.seltatra.gaia.server.am.ActivityManagerService;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageRegistry;
import com.seltatra.gaia.server.pm.PackageWatcher;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

/**
 * Robolectric runs every process of the app in one: this starts the supervisor's provider as the
 * ":supervisor" process would, then goes back to the main process, whose client calls then reach
 * the supervisor's services by their authority.
 */
public class TestSupervisor {

    public static void start(Application app) {
        ShadowApplication.setProcessName(app.getPackageName() + ":supervisor");
        ClientPackageManager.getInstance().init(app.getBaseContext());
        Robolectric.buildContentProvider(GServiceProvider.class).create(ServiceProvider.AUTHORITY);
        ShadowApplication.setProcessName(app.getPackageName());
        ClientPackageManager.getInstance().init(app.getBaseContext());
    }

    /**
     * The engine's services outlive each test in this JVM: a test that installs guests removes
     * them, and stops their processes, while its own application is still up.
     */
    public static void removeGuests() {
        for (PackageG pkg : new ArrayList<>(PackageRegistry.getInstance().getPackages())) {
            ActivityManagerService.get().killAppByPkg(pkg.packageName, -1);
            PackageWatcher.getInstance().removePackage(pkg.packageName);
        }
    }
}

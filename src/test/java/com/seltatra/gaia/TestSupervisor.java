package com.seltatra.gaia;

import android.app.Application;

import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.server.GServiceProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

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
}

package com.seltatra.gaia;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.client.stub.GuestInitializerProvider;
import com.seltatra.gaia.server.GServiceProvider;
import com.seltatra.gaia.server.am.ActivityManagerService;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageRegistry;
import com.seltatra.gaia.server.pm.PackageWatcher;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Robolectric runs every process of the app in one: this starts the supervisor's provider as the
 * ":supervisor" process would, then goes back to the main process, whose client calls then reach
 * the supervisor's services by their authority.
 */
public class TestSupervisor {

    public static void start(Application app) {
        startInSupervisor(app.getBaseContext());
        ShadowApplication.setProcessName(app.getPackageName());
        ClientPackageManager.getInstance().init(app.getBaseContext());
    }

    /**
     * Makes this JVM the ":supervisor" process and starts the supervisor's provider in it.
     */
    public static void startInSupervisor(Context context) {
        ShadowApplication.setProcessName(context.getPackageName() + ":supervisor");
        ClientPackageManager.getInstance().init(context);
        Robolectric.buildContentProvider(GServiceProvider.class).create(ServiceProvider.AUTHORITY);
    }

    /**
     * Creates the stub processes' initializers, which a guest process is started through.
     */
    public static void startStubProcesses(Context context) throws ClassNotFoundException {
        for (int i = 0; i <= GaiaConstants.MAX_GUEST_INDEX; i++) {
            Robolectric.buildContentProvider(Class.forName(GuestInitializerProvider.class.getName() + "$Guest" + i)
                    .asSubclass(GuestInitializerProvider.class))
                    .create(context.getPackageName() + "._gaia_guest_provider_stub_" + i);
        }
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

    /**
     * The activity manager is made once in a process, with the context of the supervisor's first
     * start, which in this JVM may be an earlier test's application: the stubs it starts are
     * recorded by that application's instrumentation.
     */
    public static Intent nextStartedStub() {
        Context first = ReflectionHelpers.getField(ActivityManagerService.get(), "context");
        while (first instanceof ContextWrapper) {
            first = ((ContextWrapper) first).getBaseContext();
        }
        Object thread = ReflectionHelpers.getField(first, "mMainThread");
        Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
        return ReflectionHelpers.callInstanceMethod(Shadows.shadowOf(instrumentation), "getNextStartedActivity");
    }
}

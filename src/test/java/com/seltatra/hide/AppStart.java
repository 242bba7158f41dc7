/*
 * Runs the app's start path in Robolectric and prints what it sees instead of asserting.
 * printProcess reports the process name and type, and which start branch the logs show, first for
 * the main process and then for a HiderApplication created under the :supervisor process name.
 * Back under the main process name, it launches the first launcher activity the package manager
 * resolves. If the splash opened the vault, it completes the first-start PIN, then opens whatever
 * the splash started next. show and print write each screen's class and the text of its visible
 * text views.
 */
package com.seltatra.hide;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.server.GServiceProvider;
import com.seltatra.hider.vault.VaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric, as Android would: the application from the
 * manifest in the main process, the same application in the supervisor process, then the
 * launcher activity and the screens it leads to, printing what each screen shows. The README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Robolectric has already created the manifest's application in the main process, so this
        // reports what that start logged.
        printProcess();

        // the supervisor process creates the same application
        ShadowApplication.setProcessName(app.getPackageName() + ":supervisor");
        // Clearing the log lets printProcess see only what the supervisor start logs.
        ShadowLog.clear();
        HiderApplication supervisor = new HiderApplication();
        // attachBaseContext is protected in ContextWrapper, so it is called through reflection. It
        // gets the main application's base context and runs before onCreate, in the order Android
        // uses.
        ReflectionHelpers.callInstanceMethod(supervisor, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        // the supervisor's provider starts its services before the application's onCreate
        Robolectric.buildContentProvider(GServiceProvider.class).create(ServiceProvider.AUTHORITY);
        supervisor.onCreate();
        printProcess();
        // back in the main process for the screens
        ShadowApplication.setProcessName(app.getPackageName());
        // The package manager client is initialised with the main process's base context before
        // any screen uses it.
        ClientPackageManager.getInstance().init(app.getBaseContext());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher activity found is taken as the splash. An empty result throws
        // IndexOutOfBoundsException here.
        String name = found.get(0).activityInfo.name;
        // Setting the class name makes the intent explicit for the activity built from it.
        launcher.setClassName(app, name);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                classOf(name), launcher).setup();
        show(splash.get());

        // The splash's first started activity decides the path: the vault on a first start,
        // otherwise the next screen, or nothing.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next != null && VaultActivity.class.getName().equals(next.getComponent().getClassName())) {
            // the first start asks for a new PIN, twice
            Activity vault = Robolectric.buildActivity(VaultActivity.class, next).setup().get();
            show(vault);
            enterPin(vault, "1234");
            enterPin(vault, "1234");
            // Pausing and resuming the splash after the PIN lets it go on to its next screen,
            // which the idle below delivers.
            splash.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("the splash screen opened nothing");
            return;
        }
        Activity main = Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(main);
    }

    /** The process type and the listener branch its start ran. */
    private static void printProcess() {
        // The branch is read from the log. The supervisor's "server over" message means
        // onServerOver; otherwise the ad network start message means onReady; neither means
        // onIdle.
        String branch = HiderApplicationTest.logged("asdf-HiderApplication", "server over") ? "onServerOver"
                : HiderApplicationTest.logged("a", "begin initial adnetwork") ? "onReady" : "onIdle";
        System.out.println("process " + ClientContext.get().getCurrentProcessName() + " ("
                + ClientContext.get().getProcessType() + "): " + branch);
    }

    private static Class<? extends Activity> classOf(String name) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity, and a
            // missing class becomes IllegalStateException.
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void enterPin(Activity vault, String pin) {
        ((EditText) vault.findViewById(R.id.vault_pin)).setText(pin);
        // The PIN is typed and then confirmed with the OK button. A first start needs this twice.
        vault.findViewById(R.id.vault_ok).performClick();
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // A view that isn't VISIBLE is skipped with its whole subtree, so text inside hidden views
        // is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each text view with text prints one line in tree order, all at the same indent. Empty
        // text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}

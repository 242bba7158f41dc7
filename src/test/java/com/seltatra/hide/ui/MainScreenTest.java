/*
 * Drives MainActivity, the import list, the per-app action menu, the vault, the permission screen
 * and SettingActivity through Robolectric against the engine's in-process supervisor. setUp starts
 * the supervisor and makes RxJava's io work run on the calling thread. It also installs a built
 * APK for PKG on the host package manager, grants the engine's permissions and resets the vault so
 * the first screen asks for a PIN. tearDown removes guests and resets those globals. Helpers find
 * cells by their shown label, so each step lays out a RecyclerView at 1080 by 1920 before reading
 * its children. idle runs the main looper so posted answers reach the screens before the
 * assertions.
 */
package com.seltatra.hide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.apktool.app.hider.AppConfig;
import com.seltatra.gaia.TestApks;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.core.InstallListener;
import com.seltatra.gaia.client.stub.GuestActivityStub;
import com.seltatra.gaia.client.stub.PermissionActivity;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.remote.ActivityLaunchData;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.ui.acitivity.LoadingActivity;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.ui.acitivity.SettingActivity;
import com.seltatra.hider.vault.VaultActivity;
import com.seltatra.hider.vault.VaultManager;
import com.seltatra.hider.vault.commons.VaultPreferences;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's screens with a small app installed on the phone: import it into the grid, open it,
 * take it out, put its shortcut back, clone it, and the settings it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String PKG = "com.example.guest";
    private static final String LABEL = "Guest App";

    /**
     * The built APKs live in a folder that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The built guest APK is both the host package's sourceDir and what startMainWithGuest
     * installs into the engine.
     */
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupervisor.start(app);
        // the background work of the screens runs at once, its answers wait on the main looper
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());

        // the phone has the small app installed
        apk = TestApks.build(tmp.getRoot(), PKG, 1, LABEL);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = LABEL;
        // sourceDir points the host package at the built APK, so an import reads a real file.
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // the user granted the engine's permissions on an earlier start
        shadowOf(app).grantPermissions(GaiaConstants.REQUIRED_PERMISSIONS);

        // the first start: the vault will ask for a new PIN
        VaultPreferences.get(app).edit().clear().commit();
        VaultManager.getInstance().init(app, R.string.app_name, 0);
    }

    @After
    public void tearDown() {
        // Guests a test installed are removed so the next test's grid starts without them.
        TestSupervisor.removeGuests();
        // Resetting the plugins gives other tests the real io scheduler back.
        RxJavaPlugins.reset();
        // Clears the shared folder path a test may have set through the permission screen.
        AppPathProvider.setShareDirOnHost(null);
    }

    @Test
    public void importedAppIsShownInTheGrid() {
        MainActivity main = startMain();
        // Before any import, the add cell sits at index 0.
        assertEquals(0, gridNames(main).indexOf(app.getString(R.string.add_app)));

        importApp(main, LABEL);

        assertTrue(GuestAppManager.getInstance().isAppInstalledForUser(0, PKG));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_app_grid).getVisibility());
        List<String> names = gridNames(main);
        // Two cells: the imported app and the add cell.
        assertEquals(2, names.size());
        assertTrue(names.contains(LABEL));
    }

    @Test
    public void importWithNothingSelectedImportsNothing() {
        MainActivity main = startMain();
        openImport(main);
        Button importButton = main.findViewById(R.id.btn_begin_import);
        // With no row picked, the button starts disabled, and the click below must change nothing.
        assertFalse(importButton.isEnabled());

        importButton.performClick();
        idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_app_grid).getVisibility());
        assertFalse(GuestAppManager.getInstance().isAppInstalled(PKG));
        // Only the add cell is left in the grid.
        assertEquals(1, gridNames(main).size());
    }

    @Test
    public void openingTheAppStartsItInTheEngine() throws Exception {
        // The stub processes are started first, so the engine has a stub to start the guest in.
        TestSupervisor.startStubProcesses(app);
        MainActivity main = startMainWithGuest();

        chooseAction(main, LABEL, R.string.action_launch);
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        idle();

        // The loading screen finishes once it has handed the launch to the engine.
        assertTrue(screen.isFinishing());
        // the engine starts the guest in a stub that carries its launcher activity
        Intent stub = TestSupervisor.nextStartedStub();
        assertNotNull(stub);
        // The stub is a nested class of GuestActivityStub whose name begins with Guest. The launch
        // data it carries names the guest's launcher activity, PKG.Main.
        assertTrue(stub.getComponent().getClassName().startsWith(GuestActivityStub.class.getName() + "$Guest"));
        assertEquals(PKG + ".Main", new ActivityLaunchData(stub).activityInfo.name);
    }

    @Test
    public void removingTheAppTakesItOffTheGridAndTheLauncher() {
        MainActivity main = startMainWithGuest();

        chooseAction(main, LABEL, R.string.action_hide);
        idle();

        assertFalse(gridNames(main).contains(LABEL));
        // Removal broadcasts the launcher's uninstall-shortcut action, with the app's label as the
        // shortcut name.
        assertEquals(LABEL, broadcast("com.android.launcher.action.UNINSTALL_SHORTCUT")
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(GuestAppManager.getInstance().isAppInstalledForUser(0, PKG));
        // A new MainActivity must not show the app either, so the removal lasts beyond this
        // screen.
        assertFalse(gridNames(startMain()).contains(LABEL));
    }

    @Test
    public void shortcutIsPutBackOnTheLauncher() {
        MainActivity main = startMainWithGuest();

        chooseAction(main, LABEL, R.string.action_shortcut);

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Exactly one pinned shortcut, labelled with the app's label.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(LABEL, shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
    }

    @Test
    public void cloneGoesToASecondUserAndIntoTheGrid() {
        MainActivity main = startMainWithGuest();

        chooseAction(main, LABEL, R.string.action_clone);
        idle();

        // The clone is installed for user 1, and the grid then shows the label on two cells.
        assertTrue(GuestAppManager.getInstance().isAppInstalledForUser(1, PKG));
        List<String> names = gridNames(main);
        assertEquals(2, names.stream().filter(LABEL::equals).count());
    }

    @Test
    public void draggedAppKeepsItsNewPlace() throws Exception {
        File second = TestApks.build(tmp.getRoot(), PKG + ".second", 1, "Second App");
        // A second guest gives three cells: two apps, then the add cell at index 2.
        assertTrue(GuestAppManager.getInstance().installApp(second.getPath(), 104).success);
        MainActivity main = startMainWithGuest();
        List<String> before = gridNames(main);
        String add = app.getString(R.string.add_app);
        assertEquals(add, before.get(2));

        // With before as A, B, add, only the first drag changes the order: B dropped on A gives B,
        // A, add. Dragging add onto A and dropping A onto add both leave that order, so the add
        // cell stays last.
        drag(main, before.get(1), before.get(0));
        drag(main, add, before.get(0));
        drag(main, before.get(0), add);

        List<String> moved = Arrays.asList(before.get(1), before.get(0), add);
        assertEquals(moved, gridNames(main));
        // A new MainActivity reads the same order, so the move outlasts the screen.
        assertEquals(moved, gridNames(startMain()));
    }

    @Test
    public void installEndingForAPackageTheEngineNoLongerHasAddsNothing() {
        MainActivity main = startMain();
        InstallResult result = new InstallResult();
        result.success = true;
        result.packageName = PKG;
        // The presenter's install listener is taken by reflection so the test can report an
        // install the engine no longer has.
        InstallListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "presenter"), "installCallback");

        // the engine tells the screen of a finished install after the package was removed again
        listener.onInstallFinished(result);
        idle();

        // The screen ignores the report, and the grid keeps only the add cell.
        assertEquals(Arrays.asList(app.getString(R.string.add_app)), gridNames(main));
    }

    @Test
    public void cardAdIsAskedForOnceAndNoFillLeavesTheGrid() {
        MainActivity main = startMainWithGuest();

        // With one installed guest, the card ad manager starts once, and the rotating loader uses
        // the first configured ad and its id once. The load error is logged once, and the grid
        // then holds only the app and the add cell, with no ad cell.
        assertEquals(1, logs("ad--CardAdManager", "CardAdManager2"));
        assertEquals(1, logs("ad--RotatingAdLoader", "use ad with object: " + AppConfig.CARD_AD_CONFIGS.get(0).first
                + "; id = " + AppConfig.CARD_AD_CONFIGS.get(0).second));
        assertEquals(1, logs("ad--CardAdManager", "load ad error."));
        assertEquals(Arrays.asList(LABEL, app.getString(R.string.add_app)), gridNames(main));
    }

    @Test
    public void missingPermissionsAreAskedForAndSetTheSharedFolder() throws Exception {
        List<String> required = Arrays.asList(GaiaConstants.REQUIRED_PERMISSIONS);
        // The engine's required permissions must all be requested in the manifest, since Android
        // grants at runtime only permissions the manifest declares.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(required));
        // Denying them undoes setUp's grant, so MainActivity has to send the user to
        // PermissionActivity.
        shadowOf(app).denyPermissions(GaiaConstants.REQUIRED_PERMISSIONS);

        Intent ask = started(Robolectric.buildActivity(MainActivity.class).setup().get(), PermissionActivity.class);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The request asks for exactly the required list, in its order.
        assertEquals(required, Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(GaiaConstants.REQUIRED_PERMISSIONS);
        // The grant is given before the result arrives. new int[4] holds only zeros, and zero is
        // PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);

        assertTrue(screen.isFinishing());
        // Once the permissions are granted, the external data folder becomes "virtual" under the
        // external storage directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "virtual"),
                AppPathProvider.getExternalDataDir());
        // A later MainActivity, with the permissions held, starts no permission screen.
        assertNull(started(Robolectric.buildActivity(MainActivity.class).setup().get(), PermissionActivity.class));
    }

    @Test
    public void notificationStyleAndHideFromRecentsAreKept() {
        SettingActivity settings = open(SettingActivity.class);
        // Picks the notification_number radio, then turns the hide-from-recents switch on from its
        // unchecked start.
        settings.findViewById(R.id.radio_notification_number).performClick();
        CompoundButton hideFromRecent = settings.findViewById(R.id.setting_hide_from_recent)
                .findViewById(R.id.setting_entry_switch);
        assertFalse(hideFromRecent.isChecked());
        hideFromRecent.performClick();

        // the supervisor starts anew and reads them back
        TestSupervisor.start(app);
        SettingActivity again = open(SettingActivity.class);
        // After the restart, the number radio is checked, the all radio is not, and the switch is
        // on.
        assertTrue(((RadioButton) again.findViewById(R.id.radio_notification_number)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.radio_notification_all)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.setting_hide_from_recent)
                .findViewById(R.id.setting_entry_switch)).isChecked());
    }

    private MainActivity startMain() {
        return open(MainActivity.class);
    }

    /** Opens the screen; where the vault asks, the user sets the PIN 1234 as on a first start. */
    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume, and idling then lets the screen start the vault if
        // it asks for one.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next != null) {
            // Any started screen must be the vault. The PIN is set and then confirmed with the
            // same digits.
            assertEquals(VaultActivity.class.getName(), next.getComponent().getClassName());
            ActivityController<VaultActivity> vault = Robolectric.buildActivity(VaultActivity.class, next).setup();
            enterPin(vault.get(), "1234");
            enterPin(vault.get(), "1234");
            assertTrue(vault.get().isFinishing());
            // The finished vault is torn down, and the screen is paused and resumed as on
            // returning from it, so it goes on without asking again.
            vault.pause().stop().destroy();
            controller.pause().resume();
            idle();
        }
        // No other started screen may be left, so callers get the screen that stays in front.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        return controller.get();
    }

    private MainActivity startMainWithGuest() {
        // The guest is installed into the engine before the screen starts, so the grid shows it
        // from creation.
        assertTrue(GuestAppManager.getInstance().installApp(apk.getPath(), 104).success);
        MainActivity main = startMain();
        assertTrue(gridNames(main).contains(LABEL));
        return main;
    }

    private void openImport(MainActivity main) {
        // The add cell opens the import list, which hides the grid.
        cell(main, app.getString(R.string.add_app)).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_app_grid).getVisibility());
    }

    private void importApp(MainActivity main, String label) {
        openImport(main);
        RecyclerView list = main.findViewById(R.id.select_app_recycler_view);
        // The list is laid out so its rows exist and can be searched.
        layout(list);
        View row = null;
        // If several rows show the label, the last one is picked. If none does, the assertion
        // below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(R.id.import_app_name)).getText().toString())) {
                row = child;
            }
        }
        assertNotNull(label + " is offered for import", row);
        row.performClick();
        Button importButton = main.findViewById(R.id.btn_begin_import);
        assertTrue(importButton.isEnabled());
        // With one app picked, the button reads install_ds filled in with "(1)".
        assertEquals(app.getString(R.string.install_ds, "(1)"), importButton.getText().toString());
        importButton.performClick();
        idle();
    }

    /** Taps the app's cell and picks the action from the menu it offers. */
    private void chooseAction(MainActivity main, String label, int action) {
        cell(main, label).performClick();
        // The tap opens an AlertDialog whose list holds the actions, and the latest dialog shown
        // is taken as that menu.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        int which = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by the action string's text. The last match wins, and no match
            // fails the assertion below.
            if (app.getString(action).equals(items.getAdapter().getItem(i).toString())) {
                which = i;
            }
        }
        assertTrue(which >= 0);
        // performItemClick needs the row's view, which the adapter builds on demand.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    private static View cell(Activity main, String name) {
        RecyclerView grid = main.findViewById(R.id.main_app_grid);
        layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // The first cell whose name text equals name is returned. If none does, an
            // AssertionError is thrown.
            if (name.equals(((TextView) child.findViewById(R.id.item_app_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError(name + " is not in the grid");
    }

    /** A long press on the cell, a move a little past the other cell, and the drop. */
    private static void drag(Activity main, String name, String onto) {
        RecyclerView grid = main.findViewById(R.id.main_app_grid);
        View from = cell(main, name);
        View to = cell(main, onto);
        // The press starts at the cell's centre, and each move goes a quarter of the way to the
        // other cell, from 1/4 up to 5/4. The release therefore lands a quarter past that cell:
        // for cells 360 px apart, the moves fall at 90, 180, 270, 360 and 450 px, and the drop at
        // 450.
        float x = from.getX() + from.getWidth() / 2f;
        float y = from.getY() + from.getHeight() / 2f;
        float dx = to.getX() - from.getX();
        float dy = to.getY() - from.getY();
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for one second runs past the long-press timeout, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 5; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 4, y + dy * i / 4, 0));
            // Laying out after each move lets the grid reposition its items before the next event.
            layout(grid);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx * 5 / 4, y + dy * 5 / 4, 0));
        // Idling after the drop lets the grid's posted work finish before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> gridNames(Activity main) {
        RecyclerView grid = main.findViewById(R.id.main_app_grid);
        // Names are read from the laid-out children in display order, add cell included.
        layout(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_app_name)).getText().toString());
        }
        return names;
    }

    private static void layout(View view) {
        // Measuring exactly at 1080 by 1920 gives the view a screen-sized area, so a RecyclerView
        // creates the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private Intent broadcast(String action) {
        // The first sent broadcast with the action is returned. If there is none, an
        // AssertionError is thrown.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return sent;
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    /** The screen's start of the other screen, among all that it started. */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        idle();
        // Each started intent is removed from the queue as it is read, so intents before the match
        // are gone afterwards. null means the screen was never started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (new ComponentName(activity, screen).equals(next.getComponent())) {
                return next;
            }
        }
        return null;
    }

    private static long logs(String tag, String text) {
        // Counts messages of the tag that contain the text, so a test can require exactly one.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private static void idle() {
        // Runs everything due on the main looper, including answers posted by io work that ran on
        // the trampoline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterPin(VaultActivity vault, String pin) {
        ((EditText) vault.findViewById(R.id.vault_pin)).setText(pin);
        // The PIN is typed and then confirmed with the OK button. A first start takes it twice.
        vault.findViewById(R.id.vault_ok).performClick();
    }
}

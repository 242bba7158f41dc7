/*
 * Installs a freshly built test APK into the engine running in this JVM. It then checks listing,
 * the stored label and icon, per-user state, update rules, the 64-bit helper path, updates
 * triggered by host package changes, and the binder interface. Before each test it removes guests
 * left by earlier tests, starts the supervisor and builds version 1 of the APK in a temporary
 * folder; after each test it removes the guests again. Most checks go through the GuestAppManager
 * client, and a few call PackageInstallerService, PackageRegistry or PackageWatcher directly.
 */
package com.seltatra.gaia.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.TestApks;
import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.stub.HostSupervisorDaemonService;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.manager.AppFlags;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.os.UserSpaceManager;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.AppManager;
import com.seltatra.gaia.server.Gaia32bit64bitProvider;
import com.seltatra.gaia.server.pm.GuestPackageManager;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageRegistry;
import com.seltatra.gaia.server.pm.PackageWatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVMRuntime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallerServiceTest {
    /**
     * The package TestApks.build gives the test APK; listed and isGuestVersion look the guest up
     * by it.
     */
    private static final String PKG = "com.example.guest";
    /**
     * What the app's import passes.
     */
    private static final int IMPORT_FLAGS = 104;

    /**
     * A fresh folder for each test holds the built APKs and the helper's copy targets.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A client singleton whose calls reach the supervisor started in startSupervisor.
     */
    private final GuestAppManager apps = GuestAppManager.getInstance();
    private Context context;
    private PackageInstallerService service;
    private File apk;

    /**
     * The guests' static receivers are registered on the test's application, which the next test
     * replaces, and their saved settings and processes outlive it: they are removed while it is up.
     */
    @After
    public void removeGuests() {
        TestSupervisor.removeGuests();
    }

    /**
     * Starts the supervisor in this process, with a registry left empty by earlier tests; the
     * client calls of GuestAppManager then reach its "app" service by name.
     */
    @Before
    public void startSupervisor() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A guest with this package left in the shared registry would turn each import into a
        // refused update, so it is removed before anything is installed.
        removeGuests();
        TestSupervisor.startInSupervisor(context);
        service = PackageInstallerService.getInstance();
        // Version 1, labelled "Guest App"; tests that need an update build version 2 next to it.
        apk = TestApks.build(tmp.getRoot(), PKG, 1, "Guest App");
    }

    /**
     * Returns the first entry for PKG, or null when the list does not contain it.
     */
    private GuestAppInfo listed(List<GuestAppInfo> list) {
        for (GuestAppInfo info : list) {
            if (PKG.equals(info.packageName)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void importedApkIsListedWithItsLabelIconAndComponents() throws Exception {
        InstallResult result = apps.installApp(apk.getPath(), IMPORT_FLAGS);
        // The install's error text is the assertion message, so a failure shows why the install
        // failed.
        assertTrue(result.error, result.success);

        GuestAppInfo info = listed(apps.getInstalledAppsSafe(0));
        // A fresh import is installed for user 0 alone.
        assertArrayEquals(new int[]{0}, info.getInstalledUsers());
        PackageManager pm = context.getPackageManager();
        assertEquals("Guest App", info.getApplicationInfo(0).loadLabel(pm).toString());
        assertEquals("Guest App", new String(Files.readAllBytes(AppPathProvider.getLabelFile(PKG).toPath()),
                StandardCharsets.UTF_8));
        byte[] icon = Files.readAllBytes(AppPathProvider.getIconFile(PKG).toPath());
        // Reads the first four bytes as ISO-8859-1 so each byte maps to one char, including 0x89,
        // and compares them with the PNG signature.
        assertEquals("\u0089PNG", new String(icon, 0, 4, StandardCharsets.ISO_8859_1));

        PackageG pkg = PackageRegistry.getInstance().getPackage(PKG);
        // The built APK's first receiver is expected to carry BOOT_COMPLETED as the first action
        // of its first filter.
        assertEquals(Intent.ACTION_BOOT_COMPLETED, pkg.receivers.get(0).intents.get(0).filter.getAction(0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        // The guest's launcher intent is expected to resolve to its activity PKG + ".Main".
        assertEquals(PKG + ".Main",
                GuestPackageManager.get().resolveActivity(launcher, null, 0, 0).activityInfo.name);
    }

    @Test
    public void settingsAndUserStateAreReloadedAfterTheRegistryIsRebuilt() throws Exception {
        apps.installApp(apk.getPath(), IMPORT_FLAGS);
        // Hiding for user 0 before the rebuild lets the test check that the hidden state survives
        // it.
        apps.setAppHidden(0, PKG, true);
        int appId = service.getAppId(PKG);

        // The package leaves the registry, but its files stay, because loadPackages finds it again
        // at the same base APK path.
        PackageWatcher.getInstance().releasePackage(PKG);
        assertFalse(apps.isAppInstalled(PKG));
        PackageWatcher.getInstance().loadPackages();

        assertEquals(appId, service.getAppId(PKG));
        assertEquals(AppPathProvider.getBaseApkFile(PKG).getPath(), apps.getAppInfo(PKG, 0).apkPath);
        assertTrue(apps.isAppInstalledForUser(0, PKG));
        // Still hidden after the reload: queryApps with 0 leaves it out.
        assertNull(listed(apps.queryApps(0, 0)));
        // Exactly one receiver after the reload, so the reload did not register the guest's
        // receivers twice.
        assertEquals(1, PackageRegistry.getInstance().getPackage(PKG).receivers.size());
    }

    @Test
    public void secondInstallWithFlagTerminateIfExistIsRefused() {
        apps.installApp(apk.getPath(), IMPORT_FLAGS);

        // Only TERMINATE_IF_EXIST is set, and the guest is already installed.
        InstallResult again = apps.installApp(apk.getPath(), AppFlags.TERMINATE_IF_EXIST);
        assertFalse(again.success);
        assertEquals("Not allowed to update the package due to flag TERMINATE_IF_EXIST.", again.error);
    }

    @Test
    public void hiddenGuestIsLeftOutOfTheUsersListUnlessAskedFor() {
        apps.installApp(apk.getPath(), IMPORT_FLAGS);

        apps.setAppHidden(0, PKG, true);
        assertNull(listed(apps.queryApps(0, 0)));
        // Passing 1 as the second argument lists the hidden guest as well.
        assertNotNull(listed(apps.queryApps(0, 1)));
        apps.setAppHidden(0, PKG, false);
        assertNotNull(listed(apps.queryApps(0, 0)));
    }

    /**
     * The app's clone and hide: a second user gets the guest, hiding it for one user keeps it for
     * the other, and hiding it for the last user uninstalls it.
     */
    @Test
    public void hidingForEachUserUninstallsWithTheLast() {
        apps.installApp(apk.getPath(), IMPORT_FLAGS);
        // Users outlive a test in this JVM, so the second user is created only when it is missing.
        if (UserSpaceManager.getInstance().getUser(1) == null) {
            assertNotNull(UserSpaceManager.getInstance().createUser("Space 2", 2));
        }
        assertTrue(apps.installAppAsUser(1, PKG));
        assertArrayEquals(new int[]{0, 1}, apps.getAppInfo(PKG, 0).getInstalledUsers());
        assertTrue(apps.isAppInstalledAsUser(0, PKG));

        assertTrue(apps.uninstallAppAsUser(PKG, 0));
        assertFalse(apps.isAppInstalledAsUser(0, PKG));
        // After removal for user 0, only user 1 still holds the guest.
        assertArrayEquals(new int[]{1}, apps.getInstalledUserIds(PKG));

        // Removing the last user uninstalls the guest and deletes its directory, and a later
        // reload does not bring it back.
        assertTrue(apps.uninstallAppAsUser(PKG, 1));
        assertFalse(apps.isAppInstalled(PKG));
        assertFalse(AppPathProvider.getAppDir(PKG).exists());
        PackageWatcher.getInstance().loadPackages();
        assertFalse(apps.isAppInstalled(PKG));
    }

    /**
     * The update a host package change triggers (flag 4) keeps the guest's app id and users; the
     * app's own import flags refuse to touch an installed guest.
     */
    @Test
    public void updateKeepsTheGuestsIdentityAndImportDoesNotUpdate() throws Exception {
        apps.installApp(apk.getPath(), IMPORT_FLAGS);
        int appId = service.getAppId(PKG);
        // Version 2 with a different label, built beside version 1 in the same folder.
        File newer = TestApks.build(tmp.getRoot(), PKG, 2, "Guest App 2");

        InstallResult refused = apps.installApp(newer.getPath(), IMPORT_FLAGS);
        assertFalse(refused.success);
        // The refused import left version 1 in the registry.
        assertEquals(1, PackageRegistry.getInstance().getPackage(PKG).mVersionCode);

        InstallResult update = apps.installApp(newer.getPath(), AppFlags.UPDATE_IF_EXIST);
        assertTrue(update.error, update.success);
        // The result marks the install as an update of an existing guest.
        assertTrue(update.update);
        assertEquals(appId, service.getAppId(PKG));
        assertEquals(2, PackageRegistry.getInstance().getPackage(PKG).mVersionCode);
        assertTrue(apps.isAppInstalledForUser(0, PKG));
    }

    /**
     * An update refused by its checks leaves the installed guest's files in place.
     */
    @Test
    public void updateRefusedForItsVersionKeepsTheInstalledFiles() {
        apps.installApp(apk.getPath(), IMPORT_FLAGS);

        // The same version-1 APK with COMPARE_VERSION is refused, and the installed base APK must
        // still exist afterwards.
        InstallResult same = apps.installApp(apk.getPath(), AppFlags.UPDATE_IF_EXIST | AppFlags.COMPARE_VERSION);
        assertFalse(same.success);
        assertTrue(AppPathProvider.getBaseApkFile(PKG).exists());
    }

    /**
     * A guest with 64-bit libraries in a 32-bit engine moves to the 64-bit helper once it is
     * installed; a helper that cannot be reached leaves the guest as it was.
     */
    @Test
    public void abiUpgradeThroughAnUnreachableHelperKeepsTheGuest() throws Exception {
        // The device lists arm64-v8a first while the engine runs as 32-bit, which is the case that
        // calls for the 64-bit helper.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        ShadowVMRuntime.setIs64Bit(false);
        // Opens the APK as a zip file system and adds a one-byte arm64-v8a library, so the guest
        // carries 64-bit libraries.
        try (FileSystem zip = FileSystems.newFileSystem(apk.toPath(), (ClassLoader) null)) {
            Files.createDirectories(zip.getPath("lib/arm64-v8a"));
            Files.write(zip.getPath("lib/arm64-v8a/libguest.so"), new byte[]{1});
        }
        assertTrue(apps.installApp(apk.getPath(), IMPORT_FLAGS).success);
        // The helper package appears installed on the shadow package manager, but no provider of
        // it answers calls.
        PackageInfo helper = new PackageInfo();
        helper.packageName = GaiaConstants.PACKAGE_NAME_64;
        Shadows.shadowOf(context.getPackageManager()).installPackage(helper);

        // The upgrade cannot reach the helper, so the guest must stay installed at its original
        // path.
        service.fixAbiUpgrades();
        assertTrue(apps.isAppInstalled(PKG));
        assertEquals(AppPathProvider.getBaseApkFile(PKG).getPath(), apps.getAppInfo(PKG, 0).apkPath);
    }

    /**
     * The helper's copies of the libraries and of the package files report a failure to the
     * install: here a library folder that is missing and a package file that is gone.
     */
    @Test
    public void helperReportsAFailedCopyToTheInstall() {
        // Both calls go to Gaia32bit64bitProvider.PRIMARY_URI, and each failure shows up as -1
        // under ".result.code".
        ContentResolver resolver = context.getContentResolver();
        Bundle libs = new Bundle();
        libs.putParcelable(".abi_helper", NativeLibraryHelperCompat.createAbiHelper(PKG, new ApkInfo("Guest App", PKG, apk.getPath())));
        // The lib/arm folder is never created under the temporary root.
        libs.putString(".target_dir", new File(tmp.getRoot(), "lib/arm").getPath());
        assertEquals(-1, resolver.call(Gaia32bit64bitProvider.PRIMARY_URI, "md_install2CopyLibs", null, libs)
                .getInt(".result.code"));

        Bundle files = new Bundle();
        // gone.apk is never created, so copying it to base.apk cannot succeed.
        files.putStringArrayList(".srcs", new ArrayList<>(Arrays.asList(new File(tmp.getRoot(), "gone.apk").getPath())));
        files.putStringArrayList(".dst", new ArrayList<>(Arrays.asList(new File(tmp.getRoot(), "base.apk").getPath())));
        files.putFloat(".end", 1f);
        files.putParcelable(".progress", new GInstallProgress());
        files.putLong(".total", 1);
        assertEquals(-1, resolver.call(Gaia32bit64bitProvider.PRIMARY_URI, "md_install2CopyFiles", null, files)
                .getInt(".result.code"));
    }

    /**
     * The receiver the supervisor's daemon registers updates a guest when its app on the host
     * changes version; the update runs on a thread of its own.
     */
    @Test
    public void hostUpdateOfTheAppUpdatesItsGuest() throws Exception {
        apps.installApp(apk.getPath(), IMPORT_FLAGS);
        File newer = TestApks.build(tmp.getRoot(), PKG, 2, "Guest App");
        // The host's copy of the app is read from the version-2 APK, and its source dirs point at
        // that file, so the engine can read the newer APK from there.
        PackageInfo host = context.getPackageManager().getPackageArchiveInfo(newer.getPath(), 0);
        host.applicationInfo.sourceDir = newer.getPath();
        host.applicationInfo.publicSourceDir = newer.getPath();
        Shadows.shadowOf(context.getPackageManager()).installPackage(host);
        // Starting the daemon registers the PackageChangeReceiver that handles the broadcast
        // below.
        Robolectric.buildService(HostSupervisorDaemonService.class).create().startCommand(0, 1);

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        // Delivers the broadcast queued on the main looper to the receiver.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 200 times, 50 ms apart, so the update thread gets about ten seconds to
        // finish.
        for (int i = 0; i < 200 && !isGuestVersion(2); i++) {
            Thread.sleep(50);
        }
        // The update thread holds its package's progress lock until the install ends.
        synchronized (service.getInstallProgress(PKG).getPkgName()) {
            // The check runs inside the progress lock, so it waits until the update thread's
            // install has ended.
            assertTrue(isGuestVersion(2));
        }
        assertTrue(apps.isAppInstalledForUser(0, PKG));
    }

    private static boolean isGuestVersion(int versionCode) {
        // Null when the package is not in the registry, which counts as not the given version.
        PackageG pkg = PackageRegistry.getInstance().getPackage(PKG);
        return pkg != null && pkg.mVersionCode == versionCode;
    }

    /**
     * The calls of a client in another process: every argument and result crosses as a parcel.
     */
    @Test
    public void clientInAnotherProcessInstallsListsHidesAndRemoves() throws Exception {
        // A binder that passes each transaction straight to the service, so the AIDL proxy writes
        // every argument into a Parcel and reads every result back from one.
        AppManager remote = AppManager.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });

        InstallResult result = remote.installPackage(apk.getPath(), IMPORT_FLAGS);
        assertTrue(result.error, result.success);
        assertEquals(PKG, result.packageName);
        GuestAppInfo info = listed(remote.getInstalledApps(0));
        assertEquals("Guest App", info.getApplicationInfo(0).loadLabel(context.getPackageManager()).toString());
        assertTrue(remote.isAppInstalledAsUser(0, PKG));

        remote.setPackageHidden(0, PKG, true);
        assertNull(listed(remote.getInstalledAppsAsUser(0, 0)));
        assertTrue(remote.uninstallPackageAsUser(PKG, 0));
        // User 0 was the only user, so after removing it the guest has no users and no info left.
        assertArrayEquals(new int[0], remote.getPackageInstalledUsers(PKG));
        assertNull(remote.getGuestAppInfo(PKG, 0));
    }

    @Test
    public void fileThatIsNoApkFailsWithItsError() throws Exception {
        // A file with an .apk name that holds only five bytes of text.
        File notes = tmp.newFile("notes.apk");
        Files.write(notes.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        InstallResult result = apps.installApp(notes.getPath(), IMPORT_FLAGS);
        assertFalse(result.success);
        // The error names the rejected path, and no guest is installed.
        assertEquals("not a valid apk " + notes.getPath(), result.error);
        assertFalse(apps.isAppInstalled(PKG));
    }
}

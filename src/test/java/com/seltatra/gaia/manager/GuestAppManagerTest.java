/*
 * Starts the supervisor and the main process's client, installs a built guest for user 0 and a
 * clone of it for user 1, and removes both after each test. The tests check the pinned shortcuts
 * through ShortcutManager and the launcher broadcast sent when a shortcut is removed.
 */
package com.seltatra.gaia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.seltatra.gaia.TestApks;
import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.os.UserSpaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Launcher shortcuts of a guest and of its clone in a second user.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestAppManagerTest {
    private static final String PKG = "com.example.guest";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GuestAppManager apps = GuestAppManager.getInstance();
    private Application app;

    @Before
    public void installGuestAndClone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupervisor.start(app);
        assertTrue(apps.installApp(TestApks.build(tmp.getRoot(), PKG, 1, "Guest").getPath(), 104).success);
        // Users outlive a test in this JVM, so user 1 is created only when it does not exist yet.
        if (UserSpaceManager.getInstance().getUser(1) == null) {
            assertNotNull(UserSpaceManager.getInstance().createUser("Space 2", 2));
        }
        assertTrue(apps.installAppAsUser(1, PKG));
    }

    @After
    public void tearDown() {
        TestSupervisor.removeGuests();
    }

    @Test
    public void guestAndCloneArePinnedAsTwoShortcuts() {
        assertTrue(apps.addShortcut(0, PKG, null));
        assertTrue(apps.addShortcut(1, PKG, null));

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // One shortcut for each user, so the guest and its clone do not share one.
        assertEquals(2, pinned.size());
    }

    @Test
    public void removingTheCloneShortcutNamesTheCloneUser() {
        assertTrue(apps.addShortcut(1, PKG, null));
        // The intent of the only shortcut pinned in this test, the clone's.
        Intent added = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();

        assertTrue(apps.removeShortcut(1, PKG, null));

        Intent removed = null;
        // Keeps the shortcut intent of the last uninstall-shortcut broadcast the application sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(sent.getAction())) {
                removed = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        // Both the pinned intent and the removal intent carry user id 1 in the engine's extra, and
        // -1 would mean the extra is missing.
        assertEquals(1, added.getIntExtra("_GAIA|_user_id_", -1));
        assertEquals(1, removed.getIntExtra("_GAIA|_user_id_", -1));
    }
}

/*
 * Robolectric tests drive the PIN vault through the splash and settings screens. Each test starts
 * from cleared vault preferences and a fresh `VaultManager.init`; later calls to `init` play a new
 * start, with the vault closed again. An activity under test starts `VaultActivity` with an
 * `EXTRA_MODE`: setup, ask or reset. `vaultScreen` catches that intent and builds the screen from
 * it, and `enter` types a PIN and presses OK. Throughout, `isFinishing` on the vault screen is the
 * sign that a PIN was accepted or saved.
 */
package com.seltatra.hider.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.ui.acitivity.SettingActivity;
import com.seltatra.hide.ui.acitivity.SplashActivity;
import com.seltatra.hider.vault.commons.VaultPreferences;

import com.seltatra.gaia.TestSupervisor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Method;

/**
 * The PIN vault as the splash and the settings screen use it.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /**
     * Set in `setUp` and used by the helpers that build vault screens and read strings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupervisor.start(app);
        // `commit` writes synchronously, so the `init` below sees no PIN left from an earlier
        // test.
        VaultPreferences.get(app).edit().clear().commit();
        // the process starts: the vault is closed
        VaultManager.getInstance().init(app, R.string.app_name, 0);
    }

    @Test
    public void firstStartSetsPinThenSplashPasses() {
        // With no PIN stored, creating the splash starts the vault in setup mode.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        VaultActivity vault = vaultScreen(splash.get(), VaultActivity.MODE_SETUP);

        // The same PIN typed twice saves it and closes the setup screen.
        enter(vault, "1234");
        enter(vault, "1234");
        assertTrue(vault.isFinishing());

        // Coming back to the splash after the vault closes lets it go on to `MainActivity`. `idle`
        // first runs the tasks posted to the main looper.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartAsksPinRefusesWrongOne() {
        // The PIN is stored while the vault is open, so `init` closes it again, as at a later
        // start.
        setPin("1234");
        VaultManager.getInstance().init(app, R.string.app_name, 0);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        VaultActivity vault = vaultScreen(splash.get(), VaultActivity.MODE_ASK);

        // A wrong PIN keeps the screen open and puts the wrong-PIN text in the prompt.
        enter(vault, "9999");
        assertFalse(vault.isFinishing());
        assertEquals(app.getString(R.string.vault_wrong_pin), prompt(vault));
        enter(vault, "1234");
        assertTrue(vault.isFinishing());

        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backToFrontAsksAgain() {
        setPin("1234");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // `setPin` left the vault open, so opening settings starts no vault screen.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        // the app goes to the background and comes back
        settings.pause().stop().restart().resume();
        // After the restart, settings starts the vault in ask mode.
        VaultActivity vault = vaultScreen(settings.get(), VaultActivity.MODE_ASK);

        // back leaves the app without opening the vault
        vault.onBackPressed();
        // The screen stays open after back, so the PIN is still needed to get in.
        assertFalse(vault.isFinishing());
        enter(vault, "1234");
        assertTrue(vault.isFinishing());
    }

    @Test
    public void resetFromSettings() {
        setPin("1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The reset handler gets the reset button's view and starts the vault in reset mode.
        settings.onResetPin(settings.findViewById(R.id.setting_reset_pin));
        VaultActivity reset = vaultScreen(settings, VaultActivity.MODE_RESET);
        enter(reset, "5678");
        enter(reset, "5678");
        assertTrue(reset.isFinishing());

        // Each `opens` call builds its own ask screen: the old PIN now fails and the new one
        // works.
        assertFalse(opens("1234"));
        assertTrue(opens("5678"));
    }

    @Test
    public void settingPinNeedsFourDigitsTypedTwiceAndBackKeepsOldPin() {
        setPin("1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.resetPin();
        VaultActivity reset = vaultScreen(settings, VaultActivity.MODE_RESET);

        // Three digits are refused as too short. Then "5678" followed by "5679" is refused as a
        // mismatch, so the screen stays open.
        enter(reset, "567");
        assertEquals(app.getString(R.string.vault_pin_too_short), prompt(reset));
        enter(reset, "5678");
        enter(reset, "5679");
        assertEquals(app.getString(R.string.vault_pin_mismatch), prompt(reset));
        assertFalse(reset.isFinishing());

        // Back from a reset closes the screen without saving, and "1234" still opens the vault.
        reset.onBackPressed();
        assertTrue(reset.isFinishing());
        assertTrue(opens("1234"));
    }

    @Test
    public void disableFromSettings() throws Exception {
        setPin("1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // the protect switch (hidden on this screen) turned off asks through the protect dialog
        Method switchChanged = SettingActivity.class.getDeclaredMethod("onProtectionSwitchChanged",
                CompoundButton.class, boolean.class);
        // The handler is private, so it is called by reflection with a null button and `false`, as
        // if the switch had been turned off.
        switchChanged.setAccessible(true);
        switchChanged.invoke(settings, null, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The later start shows no vault screen, so the negative button is the one that turns
        // protection off here.
        shadowOf(Looper.getMainLooper()).idle();

        // the next start passes without the vault screen
        VaultManager.getInstance().init(app, R.string.app_name, 0);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintSwitchIsKeptAndWithoutSensorPinIsAsked() throws Exception {
        setPin("1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Method switchChanged = SettingActivity.class.getDeclaredMethod("onFingerprintSwitchChanged",
                CompoundButton.class, boolean.class);
        switchChanged.setAccessible(true);
        // The fingerprint switch is turned on while the shadow reports no sensor.
        switchChanged.invoke(settings, null, true);

        VaultManager.getInstance().init(app, R.string.app_name, 0);
        VaultActivity vault = askScreen();
        // Without a sensor the fingerprint hint is hidden and only the PIN opens the vault.
        assertEquals(View.GONE, vault.findViewById(R.id.vault_fingerprint_hint).getVisibility());
        enter(vault, "1234");
        assertTrue(vault.isFinishing());
        // the unlock reopens the splash when an earlier test in this JVM left a splash ad asked for
        shadowOf(vault).clearNextStartedActivities();

        // with a sensor and an enrolled finger, the finger opens the vault
        fingerprint().setIsHardwareDetected(true);
        // Both the sensor and an enrolled finger are set before the next `init`, so the new ask
        // screen offers the fingerprint.
        fingerprint().setHasEnrolledFingerprints(true);
        VaultManager.getInstance().init(app, R.string.app_name, 0);
        vault = askScreen();
        assertEquals(View.VISIBLE, vault.findViewById(R.id.vault_fingerprint_hint).getVisibility());
        // A successful fingerprint closes the screen with no PIN typed.
        fingerprint().authenticationSucceeds();
        assertTrue(vault.isFinishing());
    }

    /**
     * Builds a new splash and returns the ask screen it starts. The caller must call `init` first
     * so that the vault is closed.
     */
    private VaultActivity askScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return vaultScreen(splash.get(), VaultActivity.MODE_ASK);
    }

    /** The vault screen the activity started, in the given mode. */
    private static VaultActivity vaultScreen(Activity from, int mode) {
        // Each `getNextStartedActivity` call takes one intent off the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VaultActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing mode extra fail the check.
        assertEquals(mode, intent.getIntExtra(VaultActivity.EXTRA_MODE, -1));
        // Checks that the activity started nothing besides the vault screen.
        assertNull(shadowOf(from).getNextStartedActivity());
        return Robolectric.buildActivity(VaultActivity.class, intent).setup().get();
    }

    /** Sets a PIN and leaves the vault open: the screen is only created, as its stop with no other activity started would be the app going to the background. */
    private void setPin(String pin) {
        Intent intent = new Intent(app, VaultActivity.class).putExtra(VaultActivity.EXTRA_MODE, VaultActivity.MODE_SETUP);
        // `create` only, with no start or stop, for the reason given above.
        ActivityController<VaultActivity> vault = Robolectric.buildActivity(VaultActivity.class, intent).create();
        enter(vault.get(), pin);
        enter(vault.get(), pin);
        // The setup screen finishing is the sign that the PIN was saved.
        assertTrue(vault.get().isFinishing());
        vault.destroy();
    }

    /**
     * Returns whether the PIN finishes a fresh ask screen.
     */
    private boolean opens(String pin) {
        Intent intent = new Intent(app, VaultActivity.class).putExtra(VaultActivity.EXTRA_MODE, VaultActivity.MODE_ASK);
        ActivityController<VaultActivity> vault = Robolectric.buildActivity(VaultActivity.class, intent).setup();
        enter(vault.get(), pin);
        boolean opened = vault.get().isFinishing();
        // The screen is taken down only after `isFinishing` is read, and each call builds its own
        // screen.
        vault.pause().stop().destroy();
        return opened;
    }

    /**
     * Sets the text directly and clicks OK; no key events are sent.
     */
    private static void enter(VaultActivity vault, String pin) {
        ((EditText) vault.findViewById(R.id.vault_pin)).setText(pin);
        vault.findViewById(R.id.vault_ok).performClick();
    }

    private static String prompt(VaultActivity vault) {
        return ((TextView) vault.findViewById(R.id.vault_prompt)).getText().toString();
    }

    private ShadowFingerprintManager fingerprint() {
        // The shadow belongs to the app's `FingerprintManager`, so settings made on it last for
        // the rest of the test.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }
}

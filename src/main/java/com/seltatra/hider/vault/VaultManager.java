package com.seltatra.hider.vault;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hider.vault.commons.VaultCallback;
import com.seltatra.hider.vault.commons.VaultPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The PIN lock of the app. The first start asks to set a PIN; after that the vault is closed
 * whenever the app goes to the background, and asks for the PIN when the app comes back to the
 * front. The PIN is kept in the app's preferences as a salted SHA-256 hash. Once disabled, the
 * vault opens without asking until a PIN is set again.
 */
public class VaultManager {

    private static final String TAG = GaiaConstants.getClassTag(VaultManager.class);

    private static final String KEY_PIN_HASH = "pin_hash";
    private static final String KEY_PIN_SALT = "pin_salt";
    private static final String KEY_DISABLED = "disabled";

    private static final VaultManager instance = new VaultManager();

    private final List<VaultCallback> callbacks = new CopyOnWriteArrayList<>();
    private final LifecycleWatcher lifecycleWatcher = new LifecycleWatcher();

    private Context appContext;
    private Application application;
    private int appNameRes;
    private int appIconRes;

    /** The vault is open until the app goes to the background. */
    private boolean opened = false;
    /** A vault screen has been started and has not finished yet. */
    private boolean screenShown = false;

    private VaultManager() {
    }

    public static VaultManager getInstance() {
        return instance;
    }

    public void addCallback(Context context, VaultCallback callback) {
        appContext = context.getApplicationContext();
        callbacks.add(callback);
    }

    /**
     * Starts the vault closed and watches the app's activities, so that it asks for the PIN when
     * any of them comes to the front. The vault screen shows the app name and icon given here.
     */
    public void init(Context context, int strRes, int iconRes) {
        appContext = context.getApplicationContext();
        appNameRes = strRes;
        appIconRes = iconRes;
        opened = false;
        screenShown = false;
        lifecycleWatcher.started = 0;
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleWatcher);
        }
        application = (Application) appContext;
        application.registerActivityLifecycleCallbacks(lifecycleWatcher);
    }

    public void release(Context context) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleWatcher);
            application = null;
        }
        callbacks.clear();
    }

    /**
     * Returns true when the activity may go on: the vault is open, or disabled (it then opens
     * without asking). Otherwise it starts the vault screen, to set a first PIN or to ask for
     * it, and returns false; the activity is resumed again when the vault screen finishes.
     */
    public boolean passVaultSilently(Activity activity) {
        SharedPreferences prefs = VaultPreferences.get(activity);
        if (prefs.getBoolean(KEY_DISABLED, false)) {
            if (!opened) {
                opened = true;
                notifyOpened(activity);
            }
            return true;
        }
        if (!prefs.contains(KEY_PIN_HASH)) {
            startSetup(activity, false);
            return false;
        }
        if (opened) {
            return true;
        }
        showScreen(activity, VaultActivity.MODE_ASK);
        return false;
    }

    /**
     * Forgets the PIN; from now on the vault opens without asking.
     */
    public void disable(Activity activity) {
        VaultPreferences.get(activity).edit()
                .remove(KEY_PIN_HASH)
                .remove(KEY_PIN_SALT)
                .putBoolean(KEY_DISABLED, true)
                .apply();
        Logger.debug(TAG, "vault disabled");
    }

    /**
     * Opens the vault screen to set a PIN: the first one, or with reset a new one in place of the
     * old. Back from a reset keeps the old PIN.
     */
    public void startSetup(Activity activity, boolean reset) {
        showScreen(activity, reset ? VaultActivity.MODE_RESET : VaultActivity.MODE_SETUP);
    }

    int getAppNameRes() {
        return appNameRes;
    }

    int getAppIconRes() {
        return appIconRes;
    }

    /**
     * Opens the vault if the PIN is right, and tells the callbacks; returns false for a wrong PIN.
     */
    boolean open(Activity vaultScreen, String pin) {
        SharedPreferences prefs = VaultPreferences.get(vaultScreen);
        String salt = prefs.getString(KEY_PIN_SALT, null);
        String stored = prefs.getString(KEY_PIN_HASH, null);
        if (salt == null || stored == null || !MessageDigest.isEqual(
                stored.getBytes(StandardCharsets.UTF_8), hash(salt, pin).getBytes(StandardCharsets.UTF_8))) {
            Logger.debug(TAG, "wrong PIN");
            return false;
        }
        openFromScreen(vaultScreen);
        return true;
    }

    /**
     * The vault screen let the user in, by the right PIN or an enrolled finger.
     */
    void openFromScreen(Activity vaultScreen) {
        opened = true;
        notifyOpened(vaultScreen);
        for (VaultCallback callback : callbacks) {
            callback.onVaultResumed(vaultScreen);
        }
    }

    /**
     * Keeps a new PIN and turns the vault on; a first PIN opens the vault.
     */
    void setPin(Activity vaultScreen, String pin) {
        String salt = newSalt();
        VaultPreferences.get(vaultScreen).edit()
                .putString(KEY_PIN_SALT, salt)
                .putString(KEY_PIN_HASH, hash(salt, pin))
                .remove(KEY_DISABLED)
                .apply();
        if (!opened) {
            opened = true;
            notifyOpened(vaultScreen);
        }
    }

    void onScreenClosed() {
        screenShown = false;
    }

    private void showScreen(Activity activity, int mode) {
        if (screenShown) {
            return;
        }
        screenShown = true;
        Intent intent = new Intent(activity, VaultActivity.class);
        intent.putExtra(VaultActivity.EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    private void close() {
        if (!opened) {
            return;
        }
        opened = false;
        Logger.debug(TAG, "vault closed");
        for (VaultCallback callback : callbacks) {
            callback.onVaultClosed(appContext);
        }
    }

    private void notifyOpened(Context context) {
        Logger.debug(TAG, "vault opened");
        for (VaultCallback callback : callbacks) {
            callback.onVaultOpened(context);
        }
    }

    private static String newSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return toHex(salt);
    }

    private static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return toHex(digest.digest(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Counts the app's started activities: the vault closes when the last one stops, and any
     * activity but the vault screen that resumes must pass the vault.
     */
    private class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {

        int started = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!(activity instanceof VaultActivity)) {
                passVaultSilently(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started--;
            if (started <= 0 && !activity.isChangingConfigurations()) {
                started = 0;
                close();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

package com.seltatra.hider.vault.commons;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * The fingerprint setting of the vault. The vault screen takes a finger instead of the PIN only
 * while the setting is on and the device has a sensor with a finger enrolled; otherwise the PIN
 * is asked.
 */
@SuppressWarnings("deprecation")
public final class FingerprintHelper {

    private static final String KEY_ENABLED = "fingerprint_enabled";

    private FingerprintHelper() {
    }

    public static void setEnabled(Context context, boolean enabled) {
        VaultPreferences.get(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isEnabled(Context context) {
        return VaultPreferences.get(context).getBoolean(KEY_ENABLED, false);
    }

    /**
     * Whether the vault screen can listen for a finger: the setting is on, and a sensor with an
     * enrolled finger is there (Android 6.0 and later).
     */
    public static boolean canUse(Context context) {
        if (!isEnabled(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * Listens for an enrolled finger until the returned signal is cancelled; onRecognized runs on
     * the main thread when one is recognized. Call only when canUse is true.
     */
    public static CancellationSignal listen(Context context, final Runnable onRecognized) {
        CancellationSignal signal = new CancellationSignal();
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                onRecognized.run();
            }
        }, null);
        return signal;
    }
}

package com.seltatra.hider.startup;

import android.content.Context;

/**
 * Starts the vault's own ads when the app's process is ready. The vault screen shows none: the ad
 * after an unlock is the app's splash, which HiderApplication opens from onVaultResumed, so there
 * is nothing to start here.
 */
public final class VaultAdStarter {

    private VaultAdStarter() {
    }

    public static void start(Context context) {
    }
}

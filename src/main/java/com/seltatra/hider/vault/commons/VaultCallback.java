package com.seltatra.hider.vault.commons;

import android.content.Context;

/**
 * Told when the vault opens, closes, or lets the user back in after asking for the PIN.
 */
public interface VaultCallback {

    /**
     * The vault has opened: the right PIN was given, a first PIN was set, or the vault is
     * disabled and opened without asking.
     */
    void onVaultOpened(Context context);

    /**
     * The vault has closed because the app went to the background.
     */
    void onVaultClosed(Context context);

    /**
     * The user came back to the app through the vault screen. Called after onVaultOpened, with
     * the vault screen as context.
     */
    void onVaultResumed(Context context);
}

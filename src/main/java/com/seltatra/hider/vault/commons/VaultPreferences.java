package com.seltatra.hider.vault.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file that holds the vault's settings.
 */
public final class VaultPreferences {

    private static final String NAME = "vault";

    private VaultPreferences() {
    }

    public static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}

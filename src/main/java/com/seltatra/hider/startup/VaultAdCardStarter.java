package com.seltatra.hider.startup;

import android.content.Context;

import com.seltatra.hide.ads.CardAdManager;

/**
 * Preloads the card ads once the ad networks are initialized.
 */
public final class VaultAdCardStarter {

    private VaultAdCardStarter() {
    }

    public static void start(Context context) {
        CardAdManager.getInstance().preload(context);
    }
}

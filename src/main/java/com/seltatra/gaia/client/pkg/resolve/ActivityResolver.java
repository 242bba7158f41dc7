package com.seltatra.gaia.client.pkg.resolve;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.os.GaiaUserHandle;

/**
 * Resolves an intent to a guest activity of the virtual user a vuid belongs to.
 */
public class ActivityResolver {

    private ActivityResolver() {
    }

    /**
     * Null when no guest activity of that user handles the intent.
     */
    public static ActivityInfo resolveActivity(Intent intent, int vuid) {
        return MethodHook.resolveActivityInfoForUser(intent, GaiaUserHandle.getVuserId(vuid));
    }
}

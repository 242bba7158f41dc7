package com.seltatra.gaia.client.proxy2;

import android.net.Uri;
import android.os.Bundle;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.compat.ContentProviderCompat;

/**
 * Sends a command to a provider of the host or of the 64-bit helper by its authority, such as
 * the process task managers of GaiaConstants.
 */
public class ProcessControl {

    private ProcessControl() {
    }

    /**
     * The provider's answer, or null when it cannot be reached or fails.
     */
    public static Bundle call(String authority, String method, String arg, Bundle extras) {
        return ContentProviderCompat.callProvider(ClientContext.get().getContext(),
                Uri.parse("content://" + authority), method, arg, extras);
    }
}

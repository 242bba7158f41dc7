package com.seltatra.gaia.genum;

import com.seltatra.gaia.client.hook.MethodHook;

/**
 * Whether ProxyFactory logs each call with its arguments and result.
 */
public enum AutoLogSetting {
    OFF,
    AlWAYS_ON;

    /**
     * The hook may be null when the call goes straight to the real object.
     */
    public boolean shouldLog(MethodHook hook) {
        return this == AlWAYS_ON;
    }
}

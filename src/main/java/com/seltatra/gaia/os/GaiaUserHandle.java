package com.seltatra.gaia.os;

import com.seltatra.gaia.client.core.ClientContext;

/**
 * Virtual user ids of the guest space. A vuid packs a virtual user id and a virtual app id the way
 * Android packs a uid: vuserId * 100000 + vappId.
 */
public class GaiaUserHandle {
    /**
     * Addresses every virtual user, e.g. for a broadcast sent to all of them.
     */
    public static final int VUSER_ALL = -1;

    private static final int PER_VUSER_RANGE = 100000;

    /**
     * For example, user 2 and app id 10005 give 210005.
     */
    public static int getVuid(int vuserId, int vappId) {
        return vuserId * PER_VUSER_RANGE + (vappId % PER_VUSER_RANGE);
    }

    public static int getVappId(int vuid) {
        return vuid % PER_VUSER_RANGE;
    }

    public static int getVuserId(int vuid) {
        return vuid / PER_VUSER_RANGE;
    }

    /**
     * The virtual user the current process runs for.
     */
    public static int myVuserId() {
        return getVuserId(ClientContext.get().getVuid());
    }
}

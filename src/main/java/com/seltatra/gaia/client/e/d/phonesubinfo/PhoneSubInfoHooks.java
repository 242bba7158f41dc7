/*
 * Declares one HostIdentityHook subclass per phone-identity method of the "iphonesubinfo" service,
 * each fixing only the method name it matches. At call time the shared shouldProxy runs
 * replaceIdentity, which replaces any String argument equal to the guest's package with the host
 * package and any Integer equal to the guest's vuid or app id with the process uid, and then hands
 * over to NamedHook's shouldProxy.
 */
package com.seltatra.gaia.client.e.d.phonesubinfo;

import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;

/**
 * The "iphonesubinfo" calls that name the calling package, each sent on as the host's. The
 * subscriber calls PhoneSubInfoProxy adds itself are not repeated here, as the first hook of a name
 * wins.
 */
public class PhoneSubInfoHooks {

    static class GetDeviceId extends HostIdentityHook {
        GetDeviceId() {
            super("getDeviceId");
        }
    }

    /**
     * Variants with extra arguments need no code of their own, because replaceIdentity matches
     * arguments by value, not by position.
     */
    static class GetDeviceIdWithFeature extends HostIdentityHook {
        GetDeviceIdWithFeature() {
            super("getDeviceIdWithFeature");
        }
    }

    static class GetDeviceIdForPhone extends HostIdentityHook {
        GetDeviceIdForPhone() {
            super("getDeviceIdForPhone");
        }
    }

    static class GetIccSerialNumber extends HostIdentityHook {
        GetIccSerialNumber() {
            super("getIccSerialNumber");
        }
    }

    static class GetIccSerialNumberWithFeature extends HostIdentityHook {
        GetIccSerialNumberWithFeature() {
            super("getIccSerialNumberWithFeature");
        }
    }

    /**
     * A subscription id argument is an Integer too, but replaceIdentity swaps an Integer only when
     * it equals the guest's vuid or app id, and it swaps Integers only when the app id is at least
     * Process.FIRST_APPLICATION_UID.
     */
    static class GetIccSerialNumberForSubscriber extends HostIdentityHook {
        GetIccSerialNumberForSubscriber() {
            super("getIccSerialNumberForSubscriber");
        }
    }

    static class GetIsimImpi extends HostIdentityHook {
        GetIsimImpi() {
            super("getIsimImpi");
        }
    }

    static class GetIsimDomain extends HostIdentityHook {
        GetIsimDomain() {
            super("getIsimDomain");
        }
    }

    static class GetIsimImpu extends HostIdentityHook {
        GetIsimImpu() {
            super("getIsimImpu");
        }
    }

    static class GetCarrierInfoForImsiEncryption extends HostIdentityHook {
        GetCarrierInfoForImsiEncryption() {
            super("getCarrierInfoForImsiEncryption");
        }
    }
}

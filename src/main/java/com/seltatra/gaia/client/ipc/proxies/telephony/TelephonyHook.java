/*
 * Binds to the phone binder service through the ITelephonyN stub and wraps the service interface
 * in an AnnotatedProxyFactory. Its installHooks adds a HostIdentityHook by method name for each
 * listed call, the hook type whose replaceIdentity the notification hook applies to arguments. A
 * guest's reads of device ids, network types, cell location and cell info, service state, line
 * number, call state, carrier privilege, data and voice state and signal strength therefore carry
 * the host package. The cell info update request is covered as well.
 */
package com.seltatra.gaia.client.ipc.proxies.telephony;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.com.android.internal.telephony.ITelephonyN;

/**
 * Hooks the "phone" service: a guest reads the phone state, ids and cells as the host package.
 */
public class TelephonyHook extends BinderHook {

    public TelephonyHook() {
        super(Context.TELEPHONY_SERVICE, ITelephonyN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        // The factory wraps the interface passed in as base; the hooks are added when installHooks
        // runs.
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // The device id, IMEI, MEID and software version calls come first, then network
                // types, cells and service state.
                addHook(new HostIdentityHook("getDeviceId"));
                addHook(new HostIdentityHook("getDeviceIdWithFeature"));
                addHook(new HostIdentityHook("getImeiForSlot"));
                addHook(new HostIdentityHook("getMeidForSlot"));
                addHook(new HostIdentityHook("getDeviceSoftwareVersionForSlot"));
                addHook(new HostIdentityHook("getNetworkTypeForSubscriber"));
                addHook(new HostIdentityHook("getDataNetworkType"));
                addHook(new HostIdentityHook("getDataNetworkTypeForSubscriber"));
                addHook(new HostIdentityHook("getVoiceNetworkTypeForSubscriber"));
                addHook(new HostIdentityHook("getCellLocation"));
                addHook(new HostIdentityHook("getAllCellInfo"));
                addHook(new HostIdentityHook("getNeighboringCellInfo"));
                addHook(new HostIdentityHook("getServiceStateForSubscriber"));
                addHook(new HostIdentityHook("getServiceStateForSlot"));
                // Line number, call state, carrier privilege, voicemail package, emergency
                // numbers, signal strength and the cell info update request each get the same
                // hook.
                addHook(new HostIdentityHook("getLine1NumberForDisplay"));
                addHook(new HostIdentityHook("getLine1AlphaTagForDisplay"));
                addHook(new HostIdentityHook("getCallStateForSubscription"));
                addHook(new HostIdentityHook("getCarrierPrivilegeStatus"));
                addHook(new HostIdentityHook("isDataEnabled"));
                addHook(new HostIdentityHook("getVisualVoicemailPackageName"));
                addHook(new HostIdentityHook("getEmergencyNumberList"));
                addHook(new HostIdentityHook("requestCellInfoUpdate"));
                addHook(new HostIdentityHook("getSignalStrength"));
                addHook(new HostIdentityHook("isVoiceCapable"));
            }
        };
    }
}

/*
 * Hooks the binder registered under the device policy service name and hands it to
 * DevicePolicyHooks, which decides which of its calls are replaced.
 */
package com.seltatra.gaia.client.devicepolicy;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.naked.victims.android.app.admin.IDevicePolicyManagerN;

public class DevicePolicyService extends BinderHook {

	public DevicePolicyService() {
		super(Context.DEVICE_POLICY_SERVICE, IDevicePolicyManagerN.G.Stub.asInterface);
	}

	@Override
	protected AnnotatedProxyFactory<IInterface> createHookHandler(IInterface object) {
		return new DevicePolicyHooks(object);
	}

}

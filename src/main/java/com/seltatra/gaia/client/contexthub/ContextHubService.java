/*
 * Hooks the context hub service binder, which is looked up under a name that depends on the
 * Android release. Its calls are routed through ContextHubHooks.
 */
package com.seltatra.gaia.client.contexthub;

import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.naked.victims.android.hardware.location.IContextHubServiceN;

public class ContextHubService extends BinderHook {

	public ContextHubService() {
		super(contextHubServiceName(), IContextHubServiceN.C.Stub.asInterface);
	}

	// The service was registered under a different name before API 26
	private static String contextHubServiceName() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return "contexthub";
		} else {
			return "contexthub_service";
		}
	}

	@Override
	protected AnnotatedProxyFactory<IInterface> createHookHandler(IInterface object) {
		// The factory returned here takes the real interface as its target, and ContextHubHooks
		// then decides which calls are replaced.
		return new ContextHubHooks(object);
	}

}

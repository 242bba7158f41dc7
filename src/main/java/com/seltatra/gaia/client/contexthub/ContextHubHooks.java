/*
 * Wraps a context hub service binder so that registerCallback answers 0 and getContextHubHandles
 * answers an empty array, without either call reaching the real service.
 */
package com.seltatra.gaia.client.contexthub;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.ConstantResultHook;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;

public class ContextHubHooks extends AnnotatedProxyFactory<IInterface> {

	public ContextHubHooks(IInterface target) {
		super(target);
	}

	@Override
	protected void installHooks() {
		addHook(new ConstantResultHook("registerCallback", 0));
		addHook(new ConstantResultHook("getContextHubHandles", new int[0]));
	}

}

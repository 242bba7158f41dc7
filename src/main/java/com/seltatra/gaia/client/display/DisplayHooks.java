package com.seltatra.gaia.client.display;

import android.annotation.TargetApi;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.ArgCleanupHook;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;

@TargetApi(17)
public class DisplayHooks extends AnnotatedProxyFactory<IInterface> {
	
	public DisplayHooks(IInterface target) {
		super(target);
	}

	@Override
	protected void installHooks() {
		// createVirtualDisplay is the one method hooked here, through ArgCleanupHook.
		addHook(new ArgCleanupHook("createVirtualDisplay"));
	}
}

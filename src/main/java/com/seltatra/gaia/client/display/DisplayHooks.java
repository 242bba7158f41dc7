/*
 * Wraps the display manager binder and installs an ArgCleanupHook for createVirtualDisplay, the
 * only hook this factory registers. The target of Jelly Bean MR1 is API 17.
 */
package com.seltatra.gaia.client.display;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.ArgCleanupHook;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayHooks extends AnnotatedProxyFactory<IInterface> {
	
	public DisplayHooks(IInterface target) {
		super(target);
	}

	@Override
	protected void installHooks() {
		addHook(new ArgCleanupHook("createVirtualDisplay"));
	}
}

package com.seltatra.gaia.client.display;

import android.annotation.TargetApi;
import android.os.Build;

import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.naked.victims.android.hardware.display.DisplayManagerGlobalN;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayManagerPatch implements Hook {

	/**
	 * Built once around the original mDm, so every inject() installs the same proxy.
	 */
	private DisplayHooks hook;

	public DisplayManagerPatch() {
		// Reads the singleton's current binder; this must run before inject() replaces it.
		hook = new DisplayHooks(DisplayManagerGlobalN.G.mDm.get(DisplayManagerGlobalN.G.getInstance.call()));
	}

	@Override
	public void inject() {
		Object displayManagerGlobal = DisplayManagerGlobalN.G.getInstance.call();
		DisplayManagerGlobalN.G.mDm.set(displayManagerGlobal, hook.getProxy());
	}

	@Override
	public boolean needsRehook() {
		Object displayManagerGlobal = DisplayManagerGlobalN.G.getInstance.call();
		return DisplayManagerGlobalN.G.mDm.get(displayManagerGlobal) != hook.getProxy();
	}
}

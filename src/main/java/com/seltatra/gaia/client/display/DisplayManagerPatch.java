package com.seltatra.gaia.client.display;

import android.annotation.TargetApi;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.Hook;
import com.seltatra.gaia.naked.victims.android.hardware.display.DisplayManagerGlobalN;

@TargetApi(17)
public class DisplayManagerPatch implements Hook {

	/**
	 * Built once around the original mDm, so every patch() installs the same proxy.
	 */
	private DisplayHooks hook;

	public DisplayManagerPatch() {
		// Reads the singleton's current binder; this must run before patch() replaces it.
		Object mDM = DisplayManagerGlobalN.G.mDm.get(DisplayManagerGlobalN.G.getInstance.call());
		hook = new DisplayHooks((IInterface) mDM);
	}

	@Override
	public void inject() {
		Object mDM = DisplayManagerGlobalN.G.getInstance.call();
		DisplayManagerGlobalN.G.mDm.set(mDM, hook.getProxy());
	}

	@Override
	public boolean needsRehook() {
		Object mDM = DisplayManagerGlobalN.G.getInstance.call();
		return (IInterface) DisplayManagerGlobalN.G.mDm.get(mDM) != hook.getProxy();
	}
}

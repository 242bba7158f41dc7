/*
 * Serves as a Google mediation native custom event by handing the request to a loader class named
 * in the server parameter string. requestNativeAd splits the string into a class name and a
 * parameter, builds the loader through its (String) constructor, and passes the listener, request
 * and extras to loadNativeAd. If the string is malformed or the loader cannot be built, it only
 * logs and returns.
 */
package com.seltatra.ads.admobmediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import java.lang.reflect.Constructor;

public class MediationNativeCustomEvent
		implements CustomEventNative {
	private static final String TAG = MediationNativeCustomEvent.class.getSimpleName();
	private Context context;

	@Override
	public void requestNativeAd(final Context context, final CustomEventNativeListener listener, String serverParams, NativeMediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		this.context = context;
		// For example, "a.b.Loader->unit1" splits into the class name "a.b.Loader" and the
		// parameter "unit1". Any other number of "->" separators falls into the error branch.
		String[] params = serverParams.split("->");
		Log.e(TAG, "MediationNativeCustomEvent serverParams=" + serverParams);
		if(params != null && params.length == 2) {
			NativeMediationLoader adLoader = null;
			try {
				// The class must implement NativeMediationLoader and have a public (String)
				// constructor. Any reflective failure is caught and leaves adLoader null.
				Class<? extends NativeMediationLoader> targetClass = (Class<? extends NativeMediationLoader>) Class.forName(params[0]);
				Constructor<? extends NativeMediationLoader> constructor = targetClass.getConstructor(String.class);
				if (constructor != null) {
					adLoader = constructor.newInstance(params[1]);

					Log.d(TAG, "initial native splash ad loader: " + params[0] + " parameter:" + params[1]);
				}
			} catch (Exception e) {
				Log.e(TAG, "new ad loader exception:", e);
			}
			if (adLoader == null) {
				Log.e(TAG, "loader is null:");
				return;
			}
			Log.d(TAG, "to loader ads");
			// Loading and every later callback to the listener are left to the loader.
			adLoader.loadNativeAd(context, listener, mediationAdRequest, customEventExtras);
		} else {
			Log.e(TAG, "MediationNativeCustomEvent serverParams error");
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

}

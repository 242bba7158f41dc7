/*
 * Serves as a Google mediation custom-event interstitial by delegating to a loader class named in
 * the server parameter string. requestInterstitialAd splits that string into a class name and a
 * parameter, builds the loader through reflection and calls load with an AdListener2. That
 * listener forwards each event to the mediation listener when one is present. On load it stores
 * the ad in loadedAd and calls showInterstitial at once, which relies on the context saved by the
 * same request. Analytics events record the start of loading, success, showing and the two failure
 * paths.
 */
package com.seltatra.ads.admobmediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.seltatra.analytics.Analytics;
import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;

import java.lang.reflect.Constructor;

public class MediationInterstitial implements CustomEventInterstitial {

	private static final String TAG = MediationInterstitial.class.getSimpleName();

	private static final String EVENT_LOAD_BEGIN = "evt_mdt_custom_evt_load_begin";
	private static final String EVENT_LOADED_SUCCESS = "evt_mdt_custom_evt_loaded_succ";
	private static final String EVENT_SHOWN_AFTER_LOADED = "evt_mdt_cstm_evt_shw_aft_loaded";
	private static final String EVENT_SHOWN_BEFORE_LOADED = "evt_mdt_cstm_evt_shw_bf_loaded";
	private static final String EVENT_SERVER_PARAM_ERROR = "evt_mdt_cstm_evt_svr_p_err";
	private static final String EVENT_LOADER_ERROR = "evt_mdt_cstm_evt_loader_err";
	/**
	 * Null until onAdLoaded runs; while it is null, showInterstitial only logs.
	 */
	private AdEventListener loadedAd;
	/**
	 * Saved by requestInterstitialAd so that showInterstitial can use it later.
	 */
	private Context context;
	/**
	 * 广告合作方期望的插屏广告实现
	 *
	 * @param context        the context of the activity which will show the interstitial.
	 * @param listener       listener for listening to interstitial events.
	 * @param serverParams   string generated or populated on the server to identify the eligible
	 *                       interstitial
	 * @param customEventExtras optional parameters.
	 */
	@Override
	public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener, String serverParams, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		this.context = context;
		// The expected format is className->parameter, so "a.b.Loader->unit1" splits into
		// "a.b.Loader" and "unit1". The load-begin event fires before any validation, so every
		// request is counted, including ones with bad parameters.
		String[] params = serverParams.split("->");
		onMediationCustomEvtStartLoad(context);
		Log.e(TAG, "requestInterstitialAd serverParams=" + serverParams);
		// Exactly one "->" is accepted; "a->b->c" gives three parts and goes to the
		// server-parameter error branch.
		if(params != null && params.length == 2) {
			AdEventListener adLoader = null;
			try {
				// The named class must implement AdEventListener and have a public (String,
				// Object) constructor; it receives the parameter part and null. Any reflective
				// failure, such as an unknown class or a missing constructor, is caught and leaves
				// adLoader null.
				Class<? extends AdEventListener> targetClass = (Class<? extends AdEventListener>) Class.forName(params[0]);
				Constructor<? extends AdEventListener> constructor = targetClass.getConstructor(String.class, Object.class);
				if (constructor != null) {
					adLoader = constructor.newInstance(params[1], null);

					Log.d(TAG, "initial native splash ad loader: " + params[0] + " parameter:" + params[1]);
				}
			} catch (Exception e) {
				Log.e(TAG, "new ad loader exception:", e);
			}
			// A loader that could not be built is reported to mediation as a load failure with
			// code 0.
			if (adLoader == null) {
				if (listener != null) {
					listener.onAdFailedToLoad(0);
				}
				onMediationLoaderConfigError(context);
				Log.e(TAG, "loader is null:");
				return;
			}
			Log.d(TAG, "to loader ads");
			adLoader.load(context, new AdListener2() {
				@Override
				public void onAdClosed() {
					if (listener != null) {
						listener.onAdClosed();
					}

					Log.d(TAG, "ad was close");
				}

				@Override
				public void onAdLoaded(Object adObject) {
					// The loaded object is cast to AdEventListener and later becomes the target of
					// show.
					loadedAd = (AdEventListener) adObject;
					if (listener != null) {
						listener.onAdLoaded();
					}
					onMediationCustomEvtLoadSucc(context);
					// The ad is shown as soon as it loads, without waiting for mediation to call
					// showInterstitial.
					showInterstitial();

					Log.d(TAG, "ad was loaded");
				}

				@Override
				public void onAdLoadFailed(Object error) {
					if (listener != null) {
						listener.onAdFailedToLoad(0);
					}

					Log.d(TAG, "ad was loaded failed");
				}

				// Mediation is told a cancelled load is a close.
				@Override
				public void onAdLoadCanceled() {
					if (listener != null) {
						listener.onAdClosed();
					}

					Log.d(TAG, "ad was canceled");
				}

				@Override
				public void onAdOpened() {
					if (listener != null) {
						listener.onAdOpened();
					}
				}

				@Override
				public void onAdClicked() {
					if (listener != null) {
						listener.onAdClicked();
					}

					Log.d(TAG, "ad was opened");
				}

				@Override
				public void onAdShowing(Object ad) {

				}
			});
		} else {
			Log.e(TAG, "requestInterstitialAd serverParams error");
			if (listener != null) {
				listener.onAdFailedToLoad(0);
			}
			onMediationServerParamError(context);
		}
	}

	/**
	 * Shows the stored ad with default show options and records the shown-after-load event. It
	 * needs both loadedAd and context, so calling it before a successful load has no effect.
	 */
	@Override
	public void showInterstitial() {
		if(loadedAd != null && context != null) {
			ShowOptions.Params showParams = ShowOptions.builder().build();
			loadedAd.show(context, showParams);
			onMediationCustomEvtShow(context, true);
			Log.d(TAG, "ad was show");
		} else {
			Log.d(TAG, "ad was null, can't been show");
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

	/**
	 * Each analytics helper catches and drops any exception, so a reporting failure never
	 * interrupts loading or showing.
	 */
	public void onMediationCustomEvtStartLoad(Context context) {
		try {
			Analytics.newEvent(context, EVENT_LOAD_BEGIN).send();
		} catch (Exception e) {
		}
	}

	public void onMediationServerParamError(Context context) {
		try {
			Analytics.newEvent(context, EVENT_SERVER_PARAM_ERROR).send();
		} catch (Exception e) {
		}
	}

	public void onMediationLoaderConfigError(Context context) {
		try {
			Analytics.newEvent(context, EVENT_LOADER_ERROR).send();
		} catch (Exception e) {
		}
	}

	public void onMediationCustomEvtLoadSucc(Context context) {
		try {
			Analytics.newEvent(context, EVENT_LOADED_SUCCESS).send();
		} catch (Exception e) {
		}
	}

	public void onMediationCustomEvtShow(Context context, boolean show) {
		try {
			if(show) {
				Analytics.newEvent(context, EVENT_SHOWN_AFTER_LOADED).send();
			} else {
				Analytics.newEvent(context, EVENT_SHOWN_BEFORE_LOADED).send();
			}
		} catch (Exception e) {
		}
	}
}

/*
 * Defines the contract for the native loaders that MediationNativeCustomEvent builds: loadNativeAd
 * receives the mediation listener and request, and the getters expose the image and ad mapper.
 */
package com.seltatra.ads.admobmediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

public interface NativeMediationLoader {
    void loadNativeAd(Context context, CustomEventNativeListener listener, NativeMediationAdRequest request, Bundle extras);
    MediationNativeImage getNativeImage();
    MediationNativeMapper getNativeAdMapper();
}

package com.seltatra.ads.admob2;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.seltatra.ads.commons2.common.AdInitializer;

import java.util.Map;

public class AdAdmobInitializer implements AdInitializer {
    private static final String TAG = AdAdmobInitializer.class.getSimpleName();

    @Override
    public void init(Context context, Map<String, Object> params) {
        // params must contain "admob_id". A missing key makes toString() throw
        // NullPointerException.
        MobileAds.initialize(context, params.get("admob_id").toString());
        Log.d(TAG,"initial admob succ, admob_id:");
    }
}

package com.parallelapps.dualappspro;

import android.content.Context;

import com.seltatra.gaia.helper.utils.Logger;

/**
 * Stand-in for the ad library's application hook, which is not to be had here. The app's ad
 * networks start through com.seltatra.hide.ads.AdNetworkManager on the stand-in ad SDK.
 */
public class Adverts {

    public static void init(Context context) {
        Logger.debug("Adverts", "init stand-in");
    }
}

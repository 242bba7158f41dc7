/*
 * Lazily built singleton that starts every ad network listed in AppConfig.AD_NETWORKS, where each
 * key is a class name and each value is that network's settings map.
 */
package com.seltatra.hide.ads;

import android.content.Context;

import com.apktool.app.hider.AppConfig;
import com.seltatra.ads.commons2.common.AdInitializer;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.Map;

public class AdNetworkManager {

    private static final String TAG = "a";

    private static AdNetworkManager instance = null;

    private AdNetworkManager() {
    }

    public static AdNetworkManager getInstance() {
        if (instance == null) {
            synchronized (AdNetworkManager.class) {
                instance = new AdNetworkManager();
            }
        }
        return instance;
    }


    public boolean initAdNetworks(final Context context) {
        Logger.debug(TAG, "begin initial adnetwork:");
        // Each key must name a public AdInitializer class with a no-argument constructor, because
        // the class is created by reflection and then cast.
        final Map<String, Map<String, Object>> adNetworks = AppConfig.AD_NETWORKS;
        try {
            for (Map.Entry<String, Map<String, Object>> adNetwork : adNetworks
                    .entrySet()) {
                AdInitializer initializer = (AdInitializer) Class.forName(
                        adNetwork.getKey()).newInstance();
                initializer.init(context, adNetwork.getValue());
                Logger.debug(TAG, "initial adnetwork:" + adNetwork.getKey());
            }
            return true;
        } catch (Exception e) {
            // Any failure stops the loop and returns false; networks initialized before it stay
            // initialized, and HiderApplication ignores the result.
            Logger.error(TAG, "init ad network failed", e);
        }
        return false;
    }
}

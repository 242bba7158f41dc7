/*
 * Supplies AdManager with the general config list AppConfig.AD_CONFIGS; the protected constructor
 * limits creation to subclasses and this package.
 */
package com.seltatra.hide.ads;

import android.util.Pair;

import com.apktool.app.hider.AppConfig;
import com.seltatra.ads.commons2.AdManager;

import java.util.ArrayList;

public class DefaultAdPlacements extends AdManager {


    protected DefaultAdPlacements(){
        super();
    }

    @Override
    protected ArrayList<Pair<String, String>> getConfigList() {
        return AppConfig.AD_CONFIGS;
    }

}

package com.seltatra.gaia.server.accounts;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.content.res.AssetManagerN;

/**
 * Reads the XML a guest service names in its meta-data (for example its account authenticator)
 * out of the guest's own APK.
 */
public class AuthenticatorHelper {
    private static final String TAG = GaiaConstants.getClassTag(AuthenticatorHelper.class);

    /**
     * The XML of the meta-data entry name of the service, or null when the service has none or it
     * cannot be read.
     */
    public XmlResourceParser loadXmlMetaData(Context context, ServiceInfo info, String name, String apkPath) {
        if (info == null || info.metaData == null) {
            return null;
        }
        int resId = info.metaData.getInt(name);
        if (resId == 0) {
            return null;
        }
        try {
            Resources resources = getApkResources(context, apkPath);
            return resources.getXml(resId);
        } catch (Exception e) {
            Logger.error(TAG, "load meta-data " + name + " of " + info.name, e);
            return null;
        }
    }

    /**
     * Resources over the APK alone, with the display and configuration of context.
     */
    public Resources getApkResources(Context context, String apkPath) {
        AssetManager assets = AssetManagerN.G.ctor.newInstance();
        AssetManagerN.G.addAssetPath.call(assets, apkPath);
        Resources hostResources = context.getResources();
        return new Resources(assets, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
    }
}

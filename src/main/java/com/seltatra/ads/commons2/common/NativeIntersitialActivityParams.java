package com.seltatra.ads.commons2.common;

import java.io.Serializable;

/**
 * How a native ad is shown as a full-screen interstitial activity; sent to it as an Intent extra.
 * appName and appIcon (0 for none) head the ad screen.
 */
public class NativeIntersitialActivityParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String appName;
    public final int appIcon;
    public final boolean fullScreen;
    /** Whether the ad's own close finishes the activity and is reported to the listener. */
    public final boolean finishOnAdClosed;
    /** Key of the ad and its listener in AdObjectStore, set by the ad when it is shown. */
    public String adKey;

    public NativeIntersitialActivityParams(String appName, int appIcon, boolean fullScreen,
                                           boolean finishOnAdClosed) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.fullScreen = fullScreen;
        this.finishOnAdClosed = finishOnAdClosed;
    }
}

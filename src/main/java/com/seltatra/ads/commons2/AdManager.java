/*
 * Process-wide entry point that loads one ad and shows it as soon as it arrives. getInstance
 * lazily creates the shared instance. loadAd hands the context, the container and getConfigList's
 * pairs to a new RotatingAdLoader, and wraps the caller's listener so that each callback is
 * forwarded only when that listener is non-null. getConfigList returns null here, so subclasses
 * supply the pairs.
 */
package com.seltatra.ads.commons2;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import com.seltatra.ads.commons2.common.AdEventListener;
import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.ads.commons2.network.RotatingAdLoader;

import java.util.ArrayList;

public class AdManager {
    protected static final String TAG = "ad--" + AdManager.class.getSimpleName();

    protected static AdManager instance;

    /**
     * Returns a singleton helper class.
     *
     * @return AdManager instance.
     */
    public static AdManager getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock keeps two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized(AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Protected so that subclasses overriding getConfigList can be constructed, while other
     * callers go through getInstance.
     */
    protected AdManager() {

    }

    private RotatingAdLoader loader;

    public void loadAd(final Context context, final AdListener2 listener, final ViewGroup container) {
        if (loader == null) {
            loader = new RotatingAdLoader();
        }
        if (loader == null) {
            return;
        }
        loader.load(context, container, getConfigList(), new AdListener2() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdLoaded(Object ad) {
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                // The caller's listener hears onAdLoaded before the ad is displayed with the same
                // context. An ad that is not an AdEventListener is only reported, not shown.
                if (ad instanceof AdEventListener) {
                    ((AdEventListener) ad).show(context, null);
                }
            }

            @Override
            public void onAdLoadFailed(Object error) {
                if (listener != null) {
                    listener.onAdLoadFailed(error);
                }
            }

            @Override
            public void onAdLoadCanceled() {
                if (listener != null) {
                    listener.onAdLoadCanceled();
                }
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
            }

            // Errors raised through onError are not passed on to the caller's listener.
            @Override
            public void onError(Object error) {}
        });
        // Dropping the reference makes the next loadAd build a fresh loader instead of reusing one
        // that still holds this load's callback and attempt count.
        loader = null;
    }

    protected ArrayList<Pair<String,String>> getConfigList() {
        return null;
    }
}

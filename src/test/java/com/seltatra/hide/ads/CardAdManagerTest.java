package com.seltatra.hide.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.seltatra.ads.commons2.common.AdListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A card ad asked for while the ad service has none: the caller hears of the failed load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardAdManagerTest {

    @Test
    public void failedLoadReachesTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no card ad preloaded yet
        ReflectionHelpers.setField(CardAdManager.getInstance(), "cardAdLoader", null);
        List<Object> failures = new ArrayList<>();

        CardAdManager.getInstance().loadCardAd(app, new AdListener2() {
            @Override
            public void onAdLoadFailed(Object error) {
                failures.add(error);
            }
        }, CardAdManager.createAdRequest(app));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
    }
}

package com.seltatra.hide.ui.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.seltatra.ads.commons2.common.AdListener2;
import com.seltatra.hide.ads.SplashAdManager;
import com.seltatra.hider.vault.VaultManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The splash screen asks for an ad; the ad service here has none, and the splash goes on to the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashActivityAdTest {

    @Before
    public void setUp() throws Exception {
        // A new process: no splash ad asked for yet.
        Field instance = SplashAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No PIN, so the vault lets the splash go on.
        VaultManager.getInstance().disable(Robolectric.buildActivity(Activity.class).get());
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void assertMainOpened(SplashActivity splash) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedSplashAdOpensMain() {
        assertMainOpened(startSplash());
    }

    @Test
    public void skippedSplashAdOpensMain() {
        // The first request of the process was made elsewhere; later ones are skipped.
        SplashAdManager.getInstance().loadAd(RuntimeEnvironment.getApplication(), new AdListener2() {
        });
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertMainOpened(startSplash());
    }

    @Test
    public void splashResumedBeforeItsAdAnswersOpensMainOnce() {
        // the user leaves and comes back while the ad is still being asked for
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertMainOpened(splash);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

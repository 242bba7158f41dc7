/*
 * Checks that loading the same banner twice, with both loads failing, reports both failures and
 * leaves a single banner view in its container.
 */
package com.seltatra.ads.admob2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.seltatra.ads.commons2.common.AdListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdAdmobBannerTest {

    @Test
    public void reloadAfterAFailedLoadLeavesOneBannerInTheContainer() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        final List<Object> failures = new ArrayList<>();
        AdListener2 listener = new AdListener2() {
            @Override
            public void onAdLoadFailed(Object error) {
                failures.add(error);
            }
        };
        AdAdmobBanner banner = new AdAdmobBanner("ca-app-pub-0000000000000000/0000000002", container);

        banner.load(context, listener);
        // Running the main looper's queued tasks lets the first load finish, and fail, before the
        // second starts.
        shadowOf(Looper.getMainLooper()).idle();
        banner.load(context, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, failures.size());
        // The second load does not add a second view beside the first.
        assertEquals(1, container.getChildCount());
    }
}

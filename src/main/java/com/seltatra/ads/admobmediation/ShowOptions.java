package com.seltatra.ads.admobmediation;

import com.seltatra.ads.commons2.common.NativeIntersitialActivityParams;

/**
 * How a custom event shows the ad it loaded. Params are native interstitial params, so whichever
 * ad class the server names can show with them: full screen, closing with the ad, without the
 * app's header.
 */
public class ShowOptions {

    private ShowOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public Params build() {
            return new Params();
        }
    }

    public static class Params extends NativeIntersitialActivityParams {
        private static final long serialVersionUID = 1L;

        Params() {
            super(null, 0, true, true);
        }
    }
}

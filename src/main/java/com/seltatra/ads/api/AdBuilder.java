package com.seltatra.ads.api;

import android.content.Context;

public interface AdBuilder {

    interface AdBuilderFactory{
        AdBuilder createBuilder(Context context, String appid);
    }

    /**
     * set count for this build
     * @param count the count
     * @return the builder
     */
    AdBuilder setCount(int count);

    /**
     * Stores one string parameter for the next load(). Returns an AdBuilder so that calls can be
     * chained before load().
     */
    AdBuilder setParam(String paramKey, String paramValue);

    /**
     * set flag for build
     * @param flagKey flag key
     * @param flagEnable flag value
     * @return the builder
     */
    AdBuilder setFlag(String flagKey, boolean flagEnable);

    /**
     * load the ads describe by this builder with pre setting params
     */
    void load();
}

package com.seltatra.gaia.download;

import com.seltatra.gaia.GaiaConstants;

/**
 * Log tag of the download of the 64-bit helper.
 */
public final class DownloadTags {

    public static final String TAG = GaiaConstants.getClassTag(DownloadTags.class);

    private DownloadTags() {
    }
}

package com.seltatra.gaia.helper.interfaces;

public interface ProgressListener {
    /**
     * @param percent the part done, from 0 to 1
     */
    void onProgress(float percent);
}

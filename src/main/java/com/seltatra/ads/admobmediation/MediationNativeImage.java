package com.seltatra.ads.admobmediation;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Makes drawable, scale and URI abstract so every subclass must supply all three.
 */
public abstract class MediationNativeImage extends NativeAd.Image{
    /**
     * @return the image
     */
    @Override
    public abstract Drawable getDrawable();

    /**
     * @return the scale, if there was one
     */
    @Override
    public abstract double getScale();

    /**
     * Represents a Uri that contains the image.
     *
     * @return the URI of the image
     */
    @Override
    public abstract Uri getUri();

}

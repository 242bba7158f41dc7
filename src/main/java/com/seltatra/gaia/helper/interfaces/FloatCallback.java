/*
 * Single-method interface that passes one float result to whoever implements it.
 */
package com.seltatra.gaia.helper.interfaces;

public interface FloatCallback {
    void accept(float result);
}

/*
 * Receives a name and the exception reported under that name.
 */
package com.seltatra.gaia.client.core;

public interface ErrorCallback {
    void onError(String name, Exception e);
}

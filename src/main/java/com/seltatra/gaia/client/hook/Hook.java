package com.seltatra.gaia.client.hook;

/**
 * One piece of the engine put into the process (a service proxy, a handler callback, ...).
 * InvocationStubManager injects each hook once and injects it again when it reports that its
 * piece has been replaced.
 */
public interface Hook {

    /**
     * Puts the piece in place.
     */
    void inject();

    /**
     * Whether the piece is no longer in place and inject must run again.
     */
    boolean needsRehook();
}

package com.seltatra.gaia.binderhook;

/**
 * hook interface
 */
public interface Hook {
    /**
     * do install hook
     */
    void install();

}

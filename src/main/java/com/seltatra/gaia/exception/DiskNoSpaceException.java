package com.seltatra.gaia.exception;

import java.io.IOException;

/**
 * A write that failed because the disk is full.
 */
public class DiskNoSpaceException extends IOException {

    public DiskNoSpaceException(String message) {
        super(message);
    }
}

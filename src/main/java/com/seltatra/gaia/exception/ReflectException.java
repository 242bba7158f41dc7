package com.seltatra.gaia.exception;

/**
 * A reflective access through ReflectUtils that failed.
 */
public class ReflectException extends RuntimeException {

    public ReflectException(Throwable cause) {
        super(cause);
    }
}

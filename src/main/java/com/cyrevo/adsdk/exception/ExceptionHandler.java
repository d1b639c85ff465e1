/*
 * Contract for reporting a caught exception together with a log tag.
 */
package com.cyrevo.adsdk.exception;

/**
 * Exception Handler interface
 */
public interface ExceptionHandler {
    void handleException(Exception exception, String tag);
}

/*
 * Hands out the exception handler; each call returns the same shared logging instance.
 */
package com.cyrevo.adsdk.exception;

/**
 * Exception Handler Factory
 */
public class ExceptionHandlerFactory
{
    public static ExceptionHandler createExceptionHandler()
    {
        return DefaultExceptionHandlerImpl.getInstance();
    }
}

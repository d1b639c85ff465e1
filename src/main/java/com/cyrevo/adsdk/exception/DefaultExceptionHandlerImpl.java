/*
 * Logs exceptions through one lazily created handler instance. getInstance is synchronized, so
 * concurrent first calls still share a single object. handleException substitutes "tag_default"
 * when the tag is null or empty.
 */
package com.cyrevo.adsdk.exception;

import android.text.TextUtils;

import com.cyrevo.adsdk.utils.LogUtils;

public class DefaultExceptionHandlerImpl implements ExceptionHandler
{
    private static DefaultExceptionHandlerImpl sInstance;
    private DefaultExceptionHandlerImpl()
    {

    }

    public synchronized static DefaultExceptionHandlerImpl getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DefaultExceptionHandlerImpl();
        }
        return sInstance;
    }

    @Override
    public void handleException(Exception exception, String tag)
    {
        LogUtils.logErrorMessage(exception, TextUtils.isEmpty(tag) ? "tag_default" : tag);
    }
}

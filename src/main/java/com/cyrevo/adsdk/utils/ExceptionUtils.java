/*
 * Turns an exception into a loggable message. When the exception is null, or its message is null
 * or empty, it substitutes the fixed text "error null", so the result is never null or empty.
 */
package com.cyrevo.adsdk.utils;

import android.text.TextUtils;

public class ExceptionUtils {
    public static final String NBT_ADS_SDK_ERROR_NULL = "error null";

    public static String getErrorMessage(Exception e) {
        String message = NBT_ADS_SDK_ERROR_NULL;
        if (e != null) {
            message = e.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = NBT_ADS_SDK_ERROR_NULL;
            }
        }
        return message;
    }
}

/*
 * Thin wrappers over android.util.Log plus tag helpers. Every level logs unconditionally, since
 * DEBUG is not consulted in this class.
 */
package com.cyrevo.adsdk.utils;

import android.util.Log;

public class LogUtils {
    public static final boolean DEBUG = true;

    private LogUtils() {
    }

    public static String makeLogTag(String str) {
        // Trims tags to 23 characters, the tag length limit Android's Log enforces on older API
        // levels; a 30-character class name keeps its first 23 characters.
        if (str.length() > 23) {
            return str.substring(0, 23);
        }

        return str;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * A null exception logs nothing; otherwise the message comes from ExceptionUtils, so an empty
     * message is logged at error level as "error null".
     */
    public static void logErrorMessage(Exception e, String tag) {
        if (e != null) {
            String msg = ExceptionUtils.getErrorMessage(e);
            e(tag, msg);
        }
    }
}

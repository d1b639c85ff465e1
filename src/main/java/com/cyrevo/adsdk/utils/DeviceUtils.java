/*
 * Static helpers that read device facts (network state, a root check by su file paths, the Android
 * id and the OS release), plus UTF-8 url-encoding for query values.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceUtils {
    /**
     * The paths are checked in order, and the first one that exists ends the search.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    /**
     * UTF-8 url-encoding; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the JVM, so this fallback returning the raw value is
            // not expected to run.
            return value;
        }
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Mobile and other network types give false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which both callers treat as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when an su binary stands in one of the usual system paths.
     */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        // The user-visible release string, such as "14".
        return Build.VERSION.RELEASE;
    }
}

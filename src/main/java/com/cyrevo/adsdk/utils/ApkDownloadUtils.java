/*
 * Helpers for APK downloads. They give paths under the app's external downloads folder, open the
 * download provider's app-details settings screen, and build a device-description query string.
 * buildApkDownloadParams gathers locale, time, OS, time zone, network, device and app details. It
 * includes the cached ID from AdvertisingIdUtils, which is empty unless that lookup has already
 * finished.
 */
package com.cyrevo.adsdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.cyrevo.adsdk.constants.AdsConstants;

import java.io.File;

public class ApkDownloadUtils {

    /**
     * Appends the constant subpath directly, relying on getDownLoadDir to end with a separator.
     */
    public static String getApkDownloadDir(Context context) {
        return getDownLoadDir(context) + AdsConstants.FILE_PATH_ACTUAL_APK_DOWNLOAD;
    }

    public static String getDownLoadDir(Context context) {
        // Uses the app-specific Downloads directory; the separator is added so callers can append
        // file names directly.
        File downloadFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return downloadFolder + File.separator;
    }

    public static void startDownloadActivity(Context context) {
        try {
            // Opens the system details page of the download provider package; if no activity
            // handles it, the failure is only logged.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d("TAG", "=====Activity NotFound !======" + e.getMessage());
        }
    }

    /**
     * Starts with "&" so it can be appended to a URL that already has a query, and has no trailing
     * "&". Example: "&lang=en&timestamp=...&app_name=com.example".
     */
    public static String buildApkDownloadParams(Context context) {
        StringBuilder result = new StringBuilder();
        String language = InternationalUtils.getLocaleLanguage(context);
        // Most values pass through DeviceUtils.encode, but aid, gaid, root, versioncode,
        // app_versioncode and app_name are appended as they are.
        result.append("&"+"lang"+"="+ DeviceUtils.encode(language)+"&");

        String timestamp = Long.toString(System.currentTimeMillis());
        result.append("timestamp"+"="+DeviceUtils.encode(timestamp) + "&");

        result.append("platform"+"="+DeviceUtils.encode("android") + "&");
        result.append("osv"+"="+DeviceUtils.encode(Build.VERSION.SDK) + "&");

        result.append("tzone"+"="+DeviceUtils.encode(TimeUtils.getCurrentTimeZone()) + "&");
        result.append("aid"+"="+DeviceUtils.getAndroidId(context)+ "&");
        // An empty string here means the advertising ID lookup has not completed or failed.
        result.append("gaid"+"="+ AdvertisingIdUtils.getAdvertisingId()+ "&");
        int networkType = getNetworkType(context);
        result.append("nt"+"="+ DeviceUtils.encode(String.valueOf(networkType))+ "&");

        result.append("model"+"="+DeviceUtils.encode(Build.MODEL)+ "&");
        result.append("brand"+"="+DeviceUtils.encode(Build.BRAND)+ "&");
        result.append("root"+"="+ String.valueOf(DeviceUtils.isRoot())+ "&");
        // A fixed SDK version string, unlike app_versioncode, which is the host app's own version
        // code.
        result.append("versioncode"+"="+ "3.1.2"+ "&");
        result.append("app_versioncode"+"="+String.valueOf(PackageUtils.getVersionCode(context))+"&");
        result.append("app_name"+"="+context.getPackageName());

        return result.toString();
    }

    /**
     * Returns the ConnectivityManager type of the active network, or TYPE_DUMMY when the
     * permission is missing or no network is active.
     */
    private static int getNetworkType(Context context) {
        int networkType = ConnectivityManager.TYPE_DUMMY;
        // The permission is checked first because getActiveNetworkInfo requires
        // ACCESS_NETWORK_STATE.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission
                .ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // For example, Wi-Fi gives TYPE_WIFI (1) and mobile data gives TYPE_MOBILE (0).
            networkType = (ni == null) ? ConnectivityManager.TYPE_DUMMY : ni.getType();
        }
        return networkType;
    }
}

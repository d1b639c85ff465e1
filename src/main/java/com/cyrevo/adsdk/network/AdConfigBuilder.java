/*
 * Assembles the GET URL for the ad config endpoint from the server base, the publisher and slot
 * IDs, and device and app details. Language, OS version and package name pass through
 * DeviceUtils.encode; the other values are appended exactly as returned.
 */
package com.cyrevo.adsdk.network;

import android.content.Context;

import com.cyrevo.adsdk.constants.AdsConstants;
import com.cyrevo.adsdk.utils.AdvertisingIdUtils;
import com.cyrevo.adsdk.utils.DeviceUtils;
import com.cyrevo.adsdk.utils.InternationalUtils;
import com.cyrevo.adsdk.utils.PackageUtils;

/**
 * Builds the ad config request url.
 */
public class AdConfigBuilder
{
    /**
     * The ad server's config endpoint plus a query of device and app details, each pair joined with "&".
     */
    public static String buildRequestUrl(Context context, int publisherId, int slotId)
    {
        int facebookValue = PackageUtils.isApkInstalled(context, "com.facebook.katana") ? 1 : 0;
        StringBuilder urlstr = new StringBuilder(AdsConstants.getServerUrl() + "/platform/config");
        StringBuilder params = new StringBuilder();
        // The facebook value carries a fixed ",1" suffix, giving "facebook=1,1" when the Facebook
        // app is installed and "facebook=0,1" otherwise.
        params.append("?facebook=" + facebookValue).append(",1&");
        params.append("publisherid=" + publisherId).append("&");
        params.append("slotid=" + slotId).append("&");
        params.append("root=" + DeviceUtils.isRoot()).append("&");
        // app_id is always sent with an empty value.
        params.append("app_id=").append("&");
        params.append("os_platform=android").append("&");
        params.append("aid=" + DeviceUtils.getAndroidId(context)).append("&");
        params.append("gaid=" + AdvertisingIdUtils.getAdvertisingId()).append("&");
        params.append("language=" + DeviceUtils.encode(InternationalUtils.getLocaleLanguage(context))).append("&");
        params.append("version_code=" + "3.1.2").append("&");
        params.append("osv=" + DeviceUtils.encode(DeviceUtils.getOSVersion())).append("&");
        params.append("app_name=" + DeviceUtils.encode(context.getPackageName())).append("&");
        // The last pair gets no trailing "&", so the URL ends with the app version code.
        params.append("app_version_code=" + PackageUtils.getVersionCode(context));
        urlstr.append(params.toString());
        return urlstr.toString();
    }
}

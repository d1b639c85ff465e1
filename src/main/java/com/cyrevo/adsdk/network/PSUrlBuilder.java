/*
 * Builds the native ads request URL. The constructor fixes the endpoint with the publisher and
 * slot IDs, and buildUrlString appends device, network, locale and app details as "&key=value"
 * pairs, with null or empty values dropped by appendParam. Any exception while gathering values is
 * logged, and the URL is returned with the pairs added so far. urlParams is never reset, so a
 * second buildUrlString call on the same instance appends every pair again.
 */
package com.cyrevo.adsdk.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cyrevo.adsdk.constants.AdsConstants;
import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;
import com.cyrevo.adsdk.utils.AdvertisingIdUtils;
import com.cyrevo.adsdk.utils.DeviceUtils;
import com.cyrevo.adsdk.utils.InternationalUtils;
import com.cyrevo.adsdk.utils.LogUtils;
import com.cyrevo.adsdk.utils.PackageUtils;
import com.cyrevo.adsdk.utils.TelephonyUtils;
import com.cyrevo.adsdk.utils.TimeUtils;

/**
 * 生成广告请求的Url，主要是添加一些请求的参数
 */
public class PSUrlBuilder {

    private static final String logTag = LogUtils.makeLogTag(PSUrlBuilder.class);

    private Context context;
    private ConnectivityManager connectivityManager;

    private String baseUrl;
    private StringBuilder urlParams;

    public PSUrlBuilder(Context context, int publisherid, int slotid) {
        this.baseUrl = AdsConstants.getServerUrl() + "/v3/api/nativeads?";
        this.context = context;
        this.connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        urlParams = new StringBuilder();

        // publisherid follows the "?" directly, so every later pair can start with "&".
        baseUrl = baseUrl + "publisherid=" + publisherid
                + "&slotid=" + slotid;
    }

    public String buildUrlString()
    {
        try
        {
            // Values that may hold reserved characters pass through DeviceUtils.encode here;
            // appendParam adds every value as it is given.
            appendParam("lang",
                    DeviceUtils.encode(InternationalUtils.getLocaleLanguage(context)));
            appendParam("timestamp",
                    DeviceUtils.encode(Long.toString(System.currentTimeMillis())));
            appendParam("platform", DeviceUtils.encode("android"));
            appendParam("osv", DeviceUtils.encode(Build.VERSION.SDK));
            appendParam("dpi",
                    DeviceUtils.encode(Float.toString(context.getResources().getDisplayMetrics().densityDpi)));
            appendParam("tzone", DeviceUtils.encode(TimeUtils.getCurrentTimeZone()));
            appendParam("aid", DeviceUtils.getAndroidId(context));
            appendParam("gaid", AdvertisingIdUtils.getAdvertisingId());

            // TYPE_DUMMY is what gets sent when the permission is missing or no network is active.
            int netType = ConnectivityManager.TYPE_DUMMY;
            // Reading the active network needs ACCESS_NETWORK_STATE, so without it the lookup is
            // skipped instead of raising a SecurityException.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null)
                {
                    netType = info.getType();
                }
            }
            appendParam("nt", DeviceUtils.encode(String.valueOf(netType)));
            appendParam("model", DeviceUtils.encode(Build.MODEL));
            appendParam("brand", DeviceUtils.encode(Build.BRAND));

            // gp is 1 when the Play Store app is installed and 0 otherwise.
            if (PackageUtils.isApkInstalled(context, "com.android.vending")) {
                appendParam("gp", "1");
            } else {
                appendParam("gp", "0");
            }

            String networkOperator = TelephonyUtils.getNetworkOperator(context);
            if (!TextUtils.isEmpty(networkOperator))
            {
                // The first three characters become mcc and the rest mnc; for example "12345"
                // gives mcc "123" and mnc "45". A two-character operator such as "12" gives mcc
                // "12" and an empty mnc, which appendParam leaves out.
                int index = Math.min(3, networkOperator.length());
                String mcc = networkOperator.substring(0, index);
                String mnc = networkOperator.substring(index);
                appendParam("mcc", DeviceUtils.encode(mcc));
                appendParam("mnc", DeviceUtils.encode(mnc));
            }
            appendParam("root", String.valueOf(DeviceUtils.isRoot()));
            appendParam("versioncode", "3.1.2");
            appendParam("app_versioncode", String.valueOf(PackageUtils.getVersionCode(context)));
            // The package name goes in unencoded, unlike app_name in AdConfigBuilder.
            appendParam("app_name", context.getPackageName());
        } catch (Exception exception)
        {
            // Failures are logged under this class's tag; pairs appended before the failure stay
            // in urlParams and appear in the result.
            ExceptionHandlerFactory.createExceptionHandler().handleException(exception, logTag);
        }

        return baseUrl + urlParams.toString();
    }

    private void appendParam(String key, String value)
    {
        // Because empty values are skipped, keys such as gaid or mnc disappear from the URL when
        // unavailable instead of being sent blank.
        if (key == null || 0 == key.length() || value == null || 0 == value.length())
        {
            return;
        }
        urlParams.append("&");
        urlParams.append(key);
        urlParams.append("=");
        urlParams.append(value);
    }
}

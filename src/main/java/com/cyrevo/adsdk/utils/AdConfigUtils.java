/*
 * Fetches a remote ad configuration and stores its flags on the device. loadWebConfig builds a URL
 * from a campaign and action id and queues a GET request on the shared Volley queue. The response
 * listener then parses the JSON body. The "status" flag is always saved as the ads switch, but the
 * three limit flags are written only when status is true, so a false status leaves their earlier
 * values in place. Request errors are received and ignored.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrevo.adsdk.config.AdConfig;
import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;
import com.cyrevo.adsdk.network.AdConfigBuilder;
import com.cyrevo.adsdk.network.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigUtils {
    static final String TAG = AdConfigUtils.class.getSimpleName();
    /**
     * Kept for the object's whole life because the listener uses it later, when the response
     * arrives.
     */
    Context context;

    public AdConfigUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the result is handled later by listener or errorListener, which are set up
     * during construction.
     */
    public void loadWebConfig(int campaignId, int actionId) {
        String url = AdConfigBuilder.buildRequestUrl(context, campaignId, actionId);
        LogUtils.d("AdManager", "ad config url:" + url);
        AdRequest request = new AdRequest(Request.Method.GET, url, listener, errorListener);
        request.setTag(AdRequest.NBT_ADS_SDK_REQUEST_TAG_DATA);
        VolleyUtil.getRequestQueue(context).add(request);
    }

    private Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A null or empty body is dropped without touching the stored switch.
            if (TextUtils.isEmpty(response))
                return;

            try {
                LogUtils.d(TAG, "AdConfig " + response);
                JSONObject res = new JSONObject(response);
                // optBoolean gives false when the key is missing or cannot be read as a boolean,
                // so a body of {} turns ads off.
                boolean status = res.optBoolean("status");
                AdConfig.setAdsSwitch(context, status);
                if (status) {
                    boolean offline = res.optBoolean("offline");
                    boolean gpLimit = res.optBoolean("gplimit");
                    boolean wifiLimit = res.optBoolean("wifilimit");
                    PreferencesUtils.setPreferenceBoolean(context, "key_offline_enable", offline);
                    PreferencesUtils.setPreferenceBoolean(context, "key_gplimit_enable", gpLimit);
                    PreferencesUtils.setPreferenceBoolean(context, "key_wifilimit_enable", wifiLimit);
                }
            } catch (JSONException e) {
                // Malformed JSON stops parsing before the switch is written, so every stored value
                // stays as it was.
                ExceptionHandlerFactory.createExceptionHandler().handleException(e, TAG);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };
}

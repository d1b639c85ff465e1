/*
 * Sends tracking hits through the SDK's one shared Volley queue.
 */
package com.cyrevo.adsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.cyrevo.adsdk.network.AdRequest;
import com.cyrevo.adsdk.utils.VolleyUtil;

public class ReportUtils {

    /**
     * One GET for each non-empty url; the answers are ignored. Null does nothing.
     */
    public static void reportTrackUrl(String[] urls, Context context) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Null and empty entries are skipped, so the other urls in the array are still
            // reported.
            if (!TextUtils.isEmpty(url)) {
                AdRequest request = new AdRequest(url, null, null);
                // Caching is turned off so every report reaches the server, even for a url that
                // was sent before.
                request.setShouldCache(false);
                VolleyUtil.getRequestQueue(context).add(request);
            }
        }
    }
}

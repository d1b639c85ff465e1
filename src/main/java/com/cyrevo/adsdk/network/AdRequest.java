/*
 * Volley string request for ad calls. It decodes the body with the platform default charset
 * instead of the response header charset, and keeps Volley's parsed cache headers.
 */
package com.cyrevo.adsdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

/**
 * Encapsulation of ad network requests.
 */
public class AdRequest extends StringRequest
{
    public static final String NBT_ADS_SDK_REQUEST_TAG_DATA = "data";
    public static final String NBT_ADS_SDK_JSON_FILED_APPS = "apps";

    public AdRequest(int method, String url,
                     Response.Listener<String> listener,
                     Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
    }

    public AdRequest(String url, Response.Listener<String> listener,
                     Response.ErrorListener errorListener)
    {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // Bodies over 10000 bytes turn caching off for this request, so only smaller responses are
        // written to Volley's cache.
        if (response.data.length > 10000)
        {
            setShouldCache(false);
        }
        return Response.success(new String(response.data),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}

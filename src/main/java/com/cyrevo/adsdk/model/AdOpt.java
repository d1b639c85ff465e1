/*
 * Holds option strings read from a JSON object: app link, package name, preload flag and interval.
 * The interval and preload getters write the defaults "14400000" and "2" into empty fields.
 * needAutoLoad is true only when preload is exactly "1".
 */
package com.cyrevo.adsdk.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdOpt
{
    private String appLink;
    private String packageName;
    private String preLoad;
    private String interval;

    public AdOpt()
    {

    }

    public AdOpt(Object object)
    {
        // The argument must be a JSONObject; anything else throws ClassCastException.
        JSONObject optJson = (JSONObject) object;
        this.appLink = optJson.optString("app_link");
        this.packageName = optJson.optString("packageName");
        this.preLoad = optJson.optString("preLoad");
        this.interval = optJson.optString("interval");
    }

    public String getInterval()
    {
        if (TextUtils.isEmpty(interval))
        {

            interval = "14400000";
        }
        return interval;
    }

    public String getAutoLoad()
    {
        if (TextUtils.isEmpty(preLoad))
        {
            preLoad = "2";
        }
        return preLoad;
    }

    public boolean needAutoLoad()
    {
        return "1".equals(preLoad);
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getAppLink()
    {
        return appLink;
    }
}

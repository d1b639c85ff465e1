/*
 * Reads one weighted platform entry: banner and native IDs from the nested "adsId" object, the
 * platform name, and an integer weight that defaults to 0.
 */
package com.cyrevo.adsdk.model;

import org.json.JSONObject;

public class AdWeights
{

    private String bannerId;
    private String nativeId;
    private String platform;
    private int weight;

    public AdWeights(JSONObject obj)
    {
        // Requires an "adsId" object; without one, optJSONObject returns null and construction
        // fails here.
        this.bannerId = obj.optJSONObject("adsId").optString("banner");
        this.nativeId = obj.optJSONObject("adsId").optString("native");
        this.platform = obj.optString("platform");
        this.weight = obj.optInt("weight");
    }

    public String getBannerId()
    {
        return bannerId;
    }

    public String getNativeId()
    {
        return nativeId;
    }

    public String getPlatform()
    {
        return platform;
    }

    public int getWeight()
    {
        return weight;
    }
}

/*
 * Stores the ads switch as a boolean in the SDK's shared preferences: setAdsSwitch writes it and
 * isAdsSwitchOn reads it.
 */
package com.cyrevo.adsdk.config;

import android.content.Context;

import com.cyrevo.adsdk.utils.PreferencesUtils;

/**
 * The ads switch that the remote config sets; ads are on until a config turns them off.
 */
public class AdConfig {
    /**
     * This key lives in the single SDK preferences file alongside the other flags, such as
     * key_offline_enable.
     */
    private static final String KEY_ADS_SWITCH = "key_ads_switch";

    public static void setAdsSwitch(Context context, boolean adsOn) {
        PreferencesUtils.setPreferenceBoolean(context, KEY_ADS_SWITCH, adsOn);
    }

    public static boolean isAdsSwitchOn(Context context) {
        return PreferencesUtils.getPreferenceBoolean(context, KEY_ADS_SWITCH, true);
    }
}

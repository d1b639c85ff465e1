/*
 * Wraps the SDK's private SharedPreferences file with a boolean get and set and a comma-separated
 * package list. Every call reopens the file by name, so callers never hold a preferences object.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * All SDK settings live in one preferences file.
 */
public class PreferencesUtils {
    private static final String PREFERENCES_NAME = "cyrevo_adsdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, while the in-memory value is visible to the next
        // read at once.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Adds pkg to the comma-separated list under key, once.
     */
    public static void appendPackageNames(Context context, String key, String pkg) {
        String names = getPreferences(context).getString(key, "");
        // For example, a first call with a gives "a", then b gives "a,b", and a again leaves
        // "a,b".
        if (TextUtils.isEmpty(names)) {
            names = pkg;
        } else if (!Arrays.asList(names.split(",")).contains(pkg)) {
            names = names + "," + pkg;
        }
        // The list is written back even when it is unchanged.
        getPreferences(context).edit().putString(key, names).apply();
    }
}

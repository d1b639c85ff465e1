/*
 * Supplies the click redirect's time limit, fixed at 5000 ms whatever the context.
 */
package com.cyrevo.adsdk.config;

import android.content.Context;

public class OptimizeConfig {
    private static final long DEFAULT_DELAY_TIME_MS = 5000L;

    /**
     * How long a click's redirect may take, in ms, before the click falls back to the store page.
     */
    public static long getDelayTime(Context context) {
        return DEFAULT_DELAY_TIME_MS;
    }
}

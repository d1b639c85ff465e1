/*
 * Reads the network operator code from TelephonyManager.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    /**
     * mcc + mnc of the registered network, "" when there is none.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        // Also "" when there is no telephony service, so callers can append the result without a
        // null check.
        return operator == null ? "" : operator;
    }
}

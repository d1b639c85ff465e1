/*
 * Reports the device's language and a two-letter country code, trimmed through
 * StringUtils.trimSpace. The country comes from the SIM first, then from the mobile network (on
 * non-CDMA phones only), and otherwise stays "us".
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;

import java.util.Locale;

public class InternationalUtils {
    public static String getLocaleLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        language = StringUtils.trimSpace(language);
        return language;
    }

    public static String getCountryISOCode(Context context) {
        // Default used when neither the SIM nor the network supplies a two-letter code, for
        // example a CDMA phone without a SIM.
        String iso = "us";
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String str = telephonyManager.getSimCountryIso();
        if (str != null && str.length() == 2)
            iso = str.toLowerCase(Locale.US);
        else if (telephonyManager.getPhoneType()
                != TelephonyManager.PHONE_TYPE_CDMA) {
            str = telephonyManager.getNetworkCountryIso();
            if (str != null && str.length() == 2)
                iso = str.toLowerCase(Locale.US);
        }
        if (TextUtils.isEmpty(iso)) {
            try {
                iso = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                iso = "us";
                ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
            }
        }

        // Lower-cases using the default locale; the SIM and network values were already
        // lower-cased with Locale.US.
        iso = iso.toLowerCase();
        iso = StringUtils.trimSpace(iso);
        return iso;
    }

}

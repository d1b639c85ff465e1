/*
 * A trim helper that tolerates null; String.trim also drops control characters below space.
 */
package com.cyrevo.adsdk.utils;

public class StringUtils {

    /**
     * Drops leading and trailing white space; null stays null.
     */
    public static String trimSpace(String value) {
        return value == null ? null : value.trim();
    }
}

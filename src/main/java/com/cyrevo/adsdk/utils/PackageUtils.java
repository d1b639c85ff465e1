/*
 * Package manager lookups: whether a package is installed, and the host app's version code.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isApkInstalled(Context context, String pkg) {
        try {
            // Flags of 0 ask for the bare info; only whether NameNotFoundException is thrown
            // matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The version code of the app that hosts the SDK, 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // The host reads its own package, so the catch covers only a failed lookup of itself.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

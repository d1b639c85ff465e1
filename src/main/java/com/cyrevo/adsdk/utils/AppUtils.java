/*
 * Launches outside activities from any Context: store pages, browser URLs and other installed
 * apps. Each launch sets FLAG_ACTIVITY_NEW_TASK so it works from a non-Activity context. Failures
 * are caught rather than thrown to the caller. openAppStore sends a store URL to the Play Store
 * app when it is installed, and otherwise to whichever app handles the URL.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;

public class AppUtils {

    public static void openAppStore(Context context,String url){
        // Uses the explicit store activity only when its package is installed; otherwise it falls
        // back to an implicit intent.
        if(PackageUtils.isApkInstalled(context, "com.android.vending")) {
            AppUtils.openGp(context,url);
        }else{
            AppUtils.openMarket(context,url);
        }
    }

    public static void openGp(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Targets one store activity by class name; if that class cannot be started, the
            // exception is handled below.
            intent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
        }
    }

    /**
     * Unlike openGp, the intent is implicit, so the system picks a handler or shows a chooser.
     */
    public static void openMarket(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
        }
    }

    /**
     * Its body is identical to openMarket; only the name differs.
     */
    public static void openBrowser (Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (Exception e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
        }
    }

    public static void startApp(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity. The call on it then throws, and the exception is caught below and
            // ignored, so nothing happens.
            Intent mainIntent = packageManager.getLaunchIntentForPackage(pkgName);
            // These flags bring the app's existing task forward when one is running, instead of
            // stacking a new copy.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } catch (Exception e) {
        }
    }
}

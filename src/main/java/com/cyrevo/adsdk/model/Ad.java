/*
 * Holds one ad parsed from a server JSON object and carries out what happens when it is shown or
 * clicked. adsClick is the entry point for clicks: it reads three preference flags and picks
 * between the browser, an install through ApkInstallService, and doRedirect. doRedirect either
 * opens the app store at once or resolves the click URL through RedirectHelper and then
 * RedirectCallback. Every route except the no-connection toast ends in notifyClicked, either
 * directly or from the callback, which reaches the listener stored by the latest adsClick. Click
 * and impression tracking URLs go out through ReportUtils.
 */
package com.cyrevo.adsdk.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrevo.adsdk.AdManager;
import com.cyrevo.adsdk.apktrack.TrackTask;
import com.cyrevo.adsdk.config.OptimizeConfig;
import com.cyrevo.adsdk.report.ReportUtils;
import com.cyrevo.adsdk.service.ApkInstallService;
import com.cyrevo.adsdk.utils.AppUtils;
import com.cyrevo.adsdk.utils.DeviceUtils;
import com.cyrevo.adsdk.utils.LogUtils;
import com.cyrevo.adsdk.utils.MarketUrlUtils;
import com.cyrevo.adsdk.utils.PackageUtils;
import com.cyrevo.adsdk.utils.PreferencesUtils;
import com.cyrevo.adsdk.utils.RedirectHelper;
import com.cyrevo.adsdk.utils.VolleyUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad
{
    public static final String TAG = LogUtils.makeLogTag(Ad.class);
    private String[] clickTrackUrls;
    private String title;
    private String description;
    private String clickUrl;
    private String iconUrl;
    private String packageName;
    private String coverImageUrl;
    private String callToAction;
    private String[] impressionTrackUrls;
    /**
     * A value of 1 sends clicks down the store or APK paths in adsClick; any other value opens
     * clickUrl in a browser. Defaults to 1.
     */
    private int jumpType;
    /**
     * A value of 1 resolves clickUrl before opening the store. Any other value opens the store by
     * package name and fires clickUrl with no listener.
     */
    private int redirectType;
    /**
     * Selects the direct-install path in adsClick, but only together with the offline preference
     * flag.
     */
    private boolean apk;
    /**
     * The application context, set by the JSON constructor and replaced on every adsClick; the
     * no-argument constructor leaves it null.
     */
    private Context context;
    private AdManager.BaseClickListener clickListener;

    /**
     * Receives the redirect result while holding the ad only weakly, so a pending redirect does
     * not keep the ad alive; if the ad has been collected, the result is dropped.
     */
    private static final class RedirectCallback implements RedirectHelper.RedirectListener
    {
        private WeakReference<Ad> adRef;

        public RedirectCallback(Ad ad)
        {
            this.adRef = new WeakReference<>(ad);
        }

        @Override
        public final void doCallBack(int redirectCode, String redirectUrl)
        {
            Ad adObj = this.adRef.get();
            if (adObj == null)
            {
                return;
            }
            // Code 0 opens the store with the resolved URL. Any other code falls back to the store
            // page built from the package name.
            if (redirectCode == 0)
            {
                adObj.openAppStoreFromUrl(redirectUrl);
            }
            else
            {
                AppUtils.openAppStore(adObj.context, MarketUrlUtils.getMarketUrlByPkg(adObj.getPackageName()));
                adObj.notifyClicked();
            }
        }
    }


    public Ad()
    {

    }

    /**
     * Missing string keys become empty strings through optString, jump and redirect default to 1,
     * and apk defaults to false. Both tracking arrays stay null when absent or empty, and are
     * passed to ReportUtils as they are.
     */
    public Ad(JSONObject jsonObj, Context context)
    {
        // Keeps the application context so the ad never holds an Activity.
        this.context = context.getApplicationContext();
        this.title = jsonObj.optString("title");
        this.description = jsonObj.optString("description");
        this.clickUrl = jsonObj.optString("click_url");
        this.iconUrl = jsonObj.optString("icon_url");
        this.packageName = jsonObj.optString("packagename");
        this.coverImageUrl = jsonObj.optString("coverimage_url");
        this.callToAction = jsonObj.optString("calltoaction");
        this.jumpType = jsonObj.optInt("jump", 1);
        this.redirectType = jsonObj.optInt("redirect", 1);
        this.apk = jsonObj.optBoolean("apk", false);
        JSONArray clickTrackUrlArray = jsonObj.optJSONArray("click_track_url");
        // Storage is allocated only for a non-empty array; each element is read with optString, so
        // a non-string value comes back as its string form.
        if ((clickTrackUrlArray != null) && (clickTrackUrlArray.length() > 0))
        {
            int clickTrackUrlNumber = clickTrackUrlArray.length();
            this.clickTrackUrls = new String[clickTrackUrlNumber];
            for (int i = 0; i < clickTrackUrlNumber; i++)
            {
                this.clickTrackUrls[i] = clickTrackUrlArray.optString(i);
            }
        }
        JSONArray impressionTrackUrlArray = jsonObj.optJSONArray("impression_track_url");
        if ((impressionTrackUrlArray != null) && (impressionTrackUrlArray.length() > 0))
        {
            int impressionNumber = impressionTrackUrlArray.length();
            this.impressionTrackUrls = new String[impressionNumber];
            for (int i = 0; i < impressionNumber; i++)
            {
                this.impressionTrackUrls[i] = impressionTrackUrlArray.optString(i);
            }
        }
    }

    /**
     * Falls back to "GO" when the server sent no call to action, and stores it, so later calls
     * return the same value.
     */
    public String getAdCallToAction()
    {
        if (TextUtils.isEmpty(callToAction))
        {
            callToAction = "GO";
        }
        return callToAction;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getCoverImageUrl()
    {
        return coverImageUrl;
    }

    public void displayIcon(ImageView iconView)
    {

        VolleyUtil.loadImage(context, iconView, iconUrl);

    }

    public void displayCoverImage(ImageView coverImageView)
    {
        VolleyUtil.loadImage(context, coverImageView, coverImageUrl);
    }

    /**
     * Decision order, for example with jumpType 1, apk true, offline enabled, network up and the
     * Wi-Fi limit on: on mobile data, doRedirect runs; on Wi-Fi, handleApkClick chooses between
     * redirect and install. Click tracking is reported afterwards on every path, including the
     * toast.
     */
    public void adsClick(Context context, AdManager.BaseClickListener adsOnclickListener)
    {
        this.context = context.getApplicationContext();
        this.clickListener = adsOnclickListener;
        boolean isOfflineEnable = PreferencesUtils.getPreferenceBoolean(context, "key_offline_enable", false);
        boolean isGPLimitEnable = PreferencesUtils.getPreferenceBoolean(context, "key_gplimit_enable", false);
        boolean isWIFILimitEnable = PreferencesUtils.getPreferenceBoolean(context, "key_wifilimit_enable", false);
        // Whether the Play Store app is present; handleApkClick uses this with the GP limit flag.
        boolean isGpInstalled = PackageUtils.isApkInstalled(this.context, "com.android.vending");
        if (jumpType == 1)
        {
            if (apk && isOfflineEnable)
            {
                if (DeviceUtils.isNetConnected(context))
                {
                    if (isWIFILimitEnable)
                    {
                        if (DeviceUtils.isWifiConnected(context))
                        {
                            handleApkClick(isGpInstalled, isGPLimitEnable, packageName);
                        }
                        else
                        {
                            doRedirect();
                        }
                    }
                    else
                    {
                        handleApkClick(isGpInstalled, isGPLimitEnable, packageName);
                    }
                }
                else
                {
                    // With no connection, a toast is shown and notifyClicked is skipped, but click
                    // tracking below still runs.
                    Toast.makeText(this.context, "Please check your connection and try again.", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                doRedirect();
            }
        }
        else
        {
            AppUtils.openBrowser(this.context, clickUrl);
            notifyClicked();
            LogUtils.d(TAG, "openBrowser");
        }
        ReportUtils.reportTrackUrl(clickTrackUrls, this.context);
    }

    /**
     * The store path wins only when the Play Store is installed and the GP limit is on. If the
     * store is installed but the limit is off, the APK is still installed directly.
     */
    private void handleApkClick(boolean isGpInstalled, boolean isGPLimitEnable, String apkPackageName)
    {
        if (isGpInstalled && isGPLimitEnable)
        {
            doRedirect();
        }
        else
        {
            installApk(apkPackageName);
        }
    }

    /**
     * With redirectType 1, a URL that is already a market link opens at once; otherwise
     * RedirectHelper follows it with the configured delay and answers through RedirectCallback.
     * Other redirect types open the store by package name and also fire clickUrl through
     * postAppUrl.
     */
    private void doRedirect()
    {
        if (redirectType == 1)
        {
            if (MarketUrlUtils.isMarketUrl(clickUrl))
            {
                openAppStoreFromUrl(clickUrl);
            }
            else
            {
                RedirectHelper.getInstance().startRedirect(context, clickUrl, new RedirectCallback(this), OptimizeConfig.getDelayTime(context));
                LogUtils.d(TAG, "doRedirect");
            }
        }
        else
        {
            AppUtils.openAppStore(context, MarketUrlUtils.getMarketUrlByPkg(packageName));
            postAppUrl();
            notifyClicked();
        }
    }

    /**
     * Starts TrackTask on clickUrl and asks ApkInstallService to install the package under the ad
     * title. It then appends the package name to the stored "track_package_names" list before
     * reporting the click.
     */
    private void installApk(String apkPackageName)
    {
        TrackTask apkTrackTask = new TrackTask(context, clickUrl);
        apkTrackTask.execute();
        Intent installIntent = new Intent(context, ApkInstallService.class);
        installIntent.putExtra("pkg", apkPackageName);
        installIntent.putExtra("title", title);
        context.startService(installIntent);
        PreferencesUtils.appendPackageNames(context, "track_package_names", apkPackageName);
        notifyClicked();
    }

    /**
     * Passes a null listener, so nothing here acts on where clickUrl leads.
     */
    private void postAppUrl()
    {
        RedirectHelper.getInstance().startRedirect(context, clickUrl, null, -1L);
        LogUtils.d(TAG, "postAppUrl");
    }

    /**
     * Reports the impression tracking URLs; nothing in this class calls it, so it runs only when
     * called from outside.
     */
    public void postImpression()
    {
        ReportUtils.reportTrackUrl(impressionTrackUrls, context);
    }

    /**
     * Rewrites a web store link into market form before opening it, then reports the click.
     */
    private void openAppStoreFromUrl(final String packageMarketUrl)
    {
        String marketWebGpUrl = MarketUrlUtils.replaceWebGpUrlToMarketUrl(packageMarketUrl);
        AppUtils.openAppStore(context, marketWebGpUrl);
        notifyClicked();
    }

    /**
     * A null listener passed to adsClick is allowed; the click is then simply not reported.
     */
    private void notifyClicked()
    {
        if (clickListener != null)
        {
            clickListener.onClicked();
        }
    }
}

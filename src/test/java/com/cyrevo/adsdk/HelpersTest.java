/*
 * Robolectric tests of the SDK's helper classes. They cover per-package auto-load throttling in
 * DbUtils, parsing of AdOpt and AdWeights from JSON, store link detection and rewriting, launching
 * an app or the browser, download query parameters and folders, language and country codes, and
 * exception logging. Each test sets its state through Robolectric shadows and then checks return
 * values, recorded activity starts or log entries. downloadParamsAndFolders changes the
 * process-wide default time zone and restores it in finally, so a failing assertion cannot leak
 * the zone into other tests.
 */
package com.cyrevo.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;
import com.cyrevo.adsdk.model.AdOpt;
import com.cyrevo.adsdk.model.AdWeights;
import com.cyrevo.adsdk.utils.ApkDownloadUtils;
import com.cyrevo.adsdk.utils.AppUtils;
import com.cyrevo.adsdk.utils.DbUtils;
import com.cyrevo.adsdk.utils.FileUtils;
import com.cyrevo.adsdk.utils.InternationalUtils;
import com.cyrevo.adsdk.utils.MarketUrlUtils;
import com.cyrevo.adsdk.utils.TimeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void autoLoadIsThrottledPerPackage() {
        DbUtils db = new DbUtils();
        // A package that has never been recorded is always due.
        assertTrue(db.isTimeToAutoLoad(app, "com.a", "60000"));
        db.updatePkgInfo(app, "com.a");
        // Recording the same package twice is accepted and still leaves it throttled.
        db.updatePkgInfo(app, "com.a");
        assertFalse(db.isTimeToAutoLoad(app, "com.a", "60000"));
        // An interval of "0" makes the package due again right after an update.
        assertTrue(db.isTimeToAutoLoad(app, "com.a", "0"));
        // Throttling is kept per package, so com.b is unaffected by com.a's updates.
        assertTrue(db.isTimeToAutoLoad(app, "com.b", "60000"));
        // A non-numeric interval gives false rather than throwing.
        assertFalse(db.isTimeToAutoLoad(app, "com.a", "soon"));
    }

    @Test
    public void autoLoadOptionsAndWeightsAreParsed() throws Exception {
        AdOpt defaults = new AdOpt(new JSONObject("{\"packageName\":\"com.a\"}"));
        // With only packageName given, interval defaults to "14400000" and autoLoad to "2", and
        // needAutoLoad is false.
        assertEquals("14400000", defaults.getInterval());
        assertEquals("2", defaults.getAutoLoad());
        assertFalse(defaults.needAutoLoad());
        AdOpt preload = new AdOpt(new JSONObject("{\"preLoad\":\"1\",\"interval\":\"60000\"}"));
        // Setting preLoad to "1" makes needAutoLoad true even though no autoLoad key is given.
        assertTrue(preload.needAutoLoad());
        assertEquals("60000", preload.getInterval());

        // Ad unit ids sit in the nested adsId object, keyed by format, and weight is read as an
        // int.
        AdWeights weights = new AdWeights(new JSONObject(
                "{\"adsId\":{\"banner\":\"b1\",\"native\":\"n1\"},\"platform\":\"fb\",\"weight\":3}"));
        assertEquals("b1", weights.getBannerId());
        assertEquals("n1", weights.getNativeId());
        assertEquals(3, weights.getWeight());
    }

    @Test
    public void storeLinksAreRecognisedAndTurnedIntoMarketLinks() {
        // Both the market scheme and the play.google.com web link count as store links.
        assertTrue(MarketUrlUtils.isMarketUrl("market://details?id=com.a"));
        assertTrue(MarketUrlUtils.isMarketUrl("https://play.google.com/store/apps/details?id=com.a"));
        // The same path on another host is rejected, and null gives false rather than throwing.
        assertFalse(MarketUrlUtils.isMarketUrl("https://example.com/store/apps/details?id=com.a"));
        assertFalse(MarketUrlUtils.isMarketUrl(null));
        assertEquals("market://details?id=com.a&hl=de",
                MarketUrlUtils.replaceWebGpUrlToMarketUrl("http://play.google.com/store/apps/details?id=com.a&hl=de"));
        assertEquals("https://example.com/?id=com.a",
                MarketUrlUtils.replaceWebGpUrlToMarketUrl("https://example.com/?id=com.a"));
    }

    @Test
    public void startAppLaunchesThePackagesLauncherActivity() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.a";
        launcher.activityInfo.name = "com.a.Main";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.a");
        // The shadow answers this launcher intent for com.a with com.a.Main, so startApp resolves
        // the activity through that query.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        AppUtils.startApp(app, "com.a");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.a.Main", started.getComponent().getClassName());
        // The flag is required because the start comes from the application context rather than
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AppUtils.openBrowser(app, "https://example.com/");
        assertEquals("https://example.com/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadParamsAndFolders() {
        TimeZone zone = TimeZone.getDefault();
        // A negative half-hour offset with a colon shows both the zone's formatting and the
        // URL-encoding of ":" as %3A.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        // Makes the app's own versionCode 7, which should appear as app_versioncode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        try {
            assertEquals("GMT-03:30", TimeUtils.getCurrentTimeZone());
            String params = ApkDownloadUtils.buildApkDownloadParams(app);
            // The params begin with "&" so they can be appended to a URL that already has a query.
            assertTrue(params, params.startsWith("&lang=en&timestamp="));
            assertTrue(params, params.contains("&tzone=GMT-03%3A30&"));
            // versioncode carries the fixed value 3.1.2, while app_versioncode carries the app's
            // versionCode 7, and app_name carries the package name.
            assertTrue(params, params.endsWith("&root=false&versioncode=3.1.2&app_versioncode=7&app_name="
                    + app.getPackageName()));
        } finally {
            TimeZone.setDefault(zone);
        }
        String apkDir = ApkDownloadUtils.getApkDownloadDir(app);
        // The APK folder is the app's external Downloads files folder plus "apk" and a trailing
        // separator.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "apk"
                + File.separator, apkDir);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), FileUtils.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Read-only storage counts as unavailable, so getSDPath gives an empty string instead of
        // the directory.
        assertEquals("", FileUtils.getSDPath());
    }

    @Test
    public void languageAndCountryCodes() {
        // Robolectric's default locale gives "en".
        assertEquals("en", InternationalUtils.getLocaleLanguage(app));
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Before any telephony country is set, the result is "us".
        assertEquals("us", InternationalUtils.getCountryISOCode(app));
        shadowOf(telephony).setNetworkCountryIso("FR");
        // The network country is used once set, lower-cased.
        assertEquals("fr", InternationalUtils.getCountryISOCode(app));
        shadowOf(telephony).setSimCountryIso("DE");
        // Once both are set, the SIM country takes precedence over the network country.
        assertEquals("de", InternationalUtils.getCountryISOCode(app));
    }

    @Test
    public void exceptionsAreLoggedUnderTheirTag() {
        // An empty tag is logged under "tag_default" with the exception's message.
        ExceptionHandlerFactory.createExceptionHandler().handleException(new IllegalStateException("boom"), "");
        // An exception without a message is logged as "error null" under the given tag.
        ExceptionHandlerFactory.createExceptionHandler().handleException(new IllegalStateException(), "Ads");
        assertEquals("boom", ShadowLog.getLogsForTag("tag_default").get(0).msg);
        assertEquals("error null", ShadowLog.getLogsForTag("Ads").get(0).msg);
    }
}

/*
 * Each test builds an Ad from JSON whose click_url points at a local TestServer, clicks it against
 * the Robolectric application, and checks the activity or service started, the click count and the
 * server's hit counts. Preference flags, installed packages and the active network are set per
 * test to steer adsClick down one route. Background hits are awaited with waitFor, and a short
 * sleep before a final count checks that no extra hit follows.
 */
package com.cyrevo.adsdk;

import static com.cyrevo.adsdk.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrevo.adsdk.model.Ad;
import com.cyrevo.adsdk.service.ApkInstallService;
import com.cyrevo.adsdk.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Ad.adsClick's routes: browser, store, redirect, and the offline apk install.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    private static final String STORE_PAGE = "market://details?id=com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestServer server = new TestServer();
    /**
     * Incremented by the listener; each test expects one count per completed click.
     */
    private int clicks;
    private final AdManager.BaseClickListener listener = () -> clicks++;

    public AdClickTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The extra JSON members follow the package, title and click_url defaults inside one object.
     */
    private Ad ad(String fields) throws Exception {
        return new Ad(new JSONObject("{\"packagename\":\"com.example.game\",\"title\":\"Game\","
                + "\"click_url\":\"" + server.url("/track") + "\"," + fields + "}"), app);
    }

    private Ad apkAd() throws Exception {
        // Offline apk handling is switched on before every apk ad is built.
        PreferencesUtils.setPreferenceBoolean(app, "key_offline_enable", true);
        return ad("\"apk\":true");
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Robolectric's package manager then answers getPackageInfo for pkg, so
        // PackageUtils.isApkInstalled sees the package.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent nextActivity() {
        // Takes the next started activity not yet read, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPlayWebUrlOpensTheStoreAtOnce() throws Exception {
        ad("\"click_url\":\"https://play.google.com/store/apps/details?id=com.example.game\","
                + "\"click_track_url\":[\"" + server.url("/ct1") + "\",\"" + server.url("/ct2") + "\"]").adsClick(app, listener);
        assertEquals(STORE_PAGE, nextActivity().getDataString());
        assertEquals(1, clicks);
        // Both click track urls are reported in the background.
        waitFor(() -> server.hits("/ct1") == 1 && server.hits("/ct2") == 1);
    }

    @Test
    public void aTrackingUrlIsFollowedToThePlayStore() throws Exception {
        // Installing the Play Store package lets the intent be aimed at it, which the component
        // check below relies on.
        install("com.android.vending");
        // Two hops: /track redirects to /hop, then /hop to a market url whose referrer must reach
        // the store intent unchanged.
        server.redirect("/track", server.url("/hop")).redirect("/hop", STORE_PAGE + "&referrer=ad");
        ad("\"jump\":1").adsClick(app, listener);
        waitFor(() -> clicks == 1);
        Intent store = nextActivity();
        assertEquals(STORE_PAGE + "&referrer=ad", store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
    }

    @Test
    public void aChainEndingElsewhereFallsBackToTheStorePage() throws Exception {
        // The relative Location is resolved against the server url; /landing answers with a page,
        // so the chain ends off the store and the click falls back to the package's store page.
        server.redirect("/track", "/landing").put("/landing", "a web page");
        ad("\"redirect\":1").adsClick(app, listener);
        waitFor(() -> clicks == 1);
        assertEquals(STORE_PAGE, nextActivity().getDataString());
        // Confirms the landing page was actually requested once.
        assertEquals(1, server.hits("/landing"));
    }

    @Test
    public void redirectOtherThanOneOpensTheStoreByPackageAndNotifies() throws Exception {
        // The store opens before any request, and the click url is still hit once in the
        // background.
        ad("\"jump\":1,\"redirect\":2").adsClick(app, listener);
        assertEquals(STORE_PAGE, nextActivity().getDataString());
        assertEquals(1, clicks);
        waitFor(() -> server.hits("/track") == 1);
    }

    @Test
    public void anOfflineApkClickStartsTheInstallService() throws Exception {
        apkAd().adsClick(app, listener);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ApkInstallService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.game", service.getStringExtra("pkg"));
        assertEquals("Game", service.getStringExtra("title"));
        assertEquals(1, clicks);
        // A second click of the same package must not duplicate it in track_package_names.
        apkAd().adsClick(app, listener);
        assertEquals("com.example.game", app.getSharedPreferences("cyrevo_adsdk", 0)
                .getString("track_package_names", null));
        // TrackTask alone hits the click url, once a click.
        waitFor(() -> server.hits("/track") == 2);
        // The pause lets any stray extra hit arrive before the exact count is checked.
        Thread.sleep(300);
        assertEquals(2, server.hits("/track"));
    }

    @Test
    public void theWifiLimitAndTheGpLimitSendTheClickToTheRedirect() throws Exception {
        // With the wifi limit on and no wifi connection, the first click goes to the redirect
        // instead of the service.
        PreferencesUtils.setPreferenceBoolean(app, "key_wifilimit_enable", true);
        apkAd().adsClick(app, listener);
        waitFor(() -> clicks == 1);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Now on wifi, the Play limit plus an installed Play Store also route the second click to
        // the redirect.
        PreferencesUtils.setPreferenceBoolean(app, "key_gplimit_enable", true);
        install("com.android.vending");
        apkAd().adsClick(app, listener);
        waitFor(() -> clicks == 2);
        // Neither click started the install service.
        assertNull(shadowOf(app).getNextStartedService());
        Thread.sleep(300);
        assertEquals("each redirect hits the click url once", 2, server.hits("/track"));
    }

    @Test
    public void withoutAConnectionAnApkClickOnlyShowsAToast() throws Exception {
        // A null active network makes DeviceUtils.isNetConnected false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        apkAd().adsClick(app, listener);
        assertEquals("Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(nextActivity());
        // No click is counted when nothing was started.
        assertEquals(0, clicks);
    }
}

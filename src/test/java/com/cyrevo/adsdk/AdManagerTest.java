/*
 * Drives AdManager end to end against a local TestServer. The tests cover the config fetch and the
 * flags it stores, the ads switch, loading and parsing the first ad, impression and click
 * reporting through registerView, the error cases, and the interstitial dialog. Recorder stands in
 * for the app listener and keeps the last callback values and counts that the tests read.
 */
package com.cyrevo.adsdk;

import static com.cyrevo.adsdk.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrevo.adsdk.config.AdConfig;
import com.cyrevo.adsdk.listener.InterstitialListener;
import com.cyrevo.adsdk.model.Ad;
import com.cyrevo.adsdk.network.PSUrlBuilder;
import com.cyrevo.adsdk.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestServer server = new TestServer();
    private final Recorder listener = new Recorder();

    public AdManagerTest() throws IOException {
    }

    /**
     * Implements InterstitialListener so that showInterstitial's dismiss handler reaches
     * onAdClosed.
     */
    static class Recorder implements InterstitialListener {
        AdManager manager;
        Ad ad;
        String error;
        /**
         * Per-callback counters, so a test can tell one call from two.
         */
        int opened, clicked, closed;

        public void onAdLoaded(AdManager adManager, Ad ad) {
            this.manager = adManager;
            this.ad = ad;
        }

        public void onAdOpened() {
            opened++;
        }

        public void onAdError(String message) {
            error = message;
        }

        public void onAdClicked() {
            clicked++;
        }

        public void onAdClosed() {
            closed++;
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The first app carries jump 2, two impression urls with an empty one between them, one click
     * track url and the given cover; the second app is never loaded.
     */
    private String adBody(String coverUrl) {
        return "{\"apps\":[{\"title\":\"Game\",\"description\":\"Play it\",\"packagename\":\"com.example.game\","
                + "\"jump\":2,\"click_url\":\"" + server.url("/landing") + "\",\"coverimage_url\":\"" + coverUrl + "\","
                + "\"impression_track_url\":[\"" + server.url("/imp1") + "\",\"\",\"" + server.url("/imp2") + "\"],"
                + "\"click_track_url\":[\"" + server.url("/ct") + "\"]},{\"title\":\"Second\"}]}";
    }

    private void loadAd() throws InterruptedException {
        // Both fields are cleared first so that waitFor sees only this load's result; a fresh
        // AdManager each time also restarts the config fetch.
        listener.ad = null;
        listener.error = null;
        new AdManager(app, 7, 9).loadAd(listener);
        waitFor(() -> listener.ad != null || listener.error != null);
    }

    @Test
    public void startFetchesTheConfigAndStoresItsFlags() throws Exception {
        server.put("/platform/config", "{\"status\":true,\"offline\":true,\"gplimit\":false,\"wifilimit\":true}");
        new AdManager(app, 7, 9);
        waitFor(() -> PreferencesUtils.getPreferenceBoolean(app, "key_offline_enable", false));
        assertTrue(PreferencesUtils.getPreferenceBoolean(app, "key_wifilimit_enable", false));
        assertFalse(PreferencesUtils.getPreferenceBoolean(app, "key_gplimit_enable", true));
        assertTrue(AdConfig.isAdsSwitchOn(app));
        // Exactly one config request is made, with root=false because none of the su paths exist
        // in the test environment.
        assertEquals(1, server.hits("/platform/config?facebook=0,1&publisherid=7&slotid=9&root=false&"));
    }

    @Test
    public void aConfigWithStatusOffStopsAds() throws Exception {
        // The ad body is served too, so a hit count of zero shows that the switch, not a missing
        // route, stopped the load.
        server.put("/platform/config", "{\"status\":false}").put("/v3/api/nativeads", adBody(""));
        AdManager manager = new AdManager(app, 7, 9);
        // The switch flips only once the config answer has been stored.
        waitFor(() -> !AdConfig.isAdsSwitchOn(app));
        manager.loadAd(listener);
        // The error arrives during loadAd itself, with no wait needed.
        assertEquals("ads are switched off", listener.error);
        assertEquals(0, server.hits("/v3/api/nativeads"));
    }

    @Test
    public void loadsTheFirstAdThenReportsItsImpressionAndClick() throws Exception {
        server.put("/v3/api/nativeads", adBody(""));
        // The model is set before loading, so the url carries model=Pixel+8, with the space
        // form-encoded as +.
        ShadowBuild.setModel("Pixel 8");
        loadAd();
        assertEquals(1, server.hits("/v3/api/nativeads?publisherid=7&slotid=9&lang=en&timestamp="));
        assertTrue(new PSUrlBuilder(app, 7, 9).buildUrlString().contains("&model=Pixel+8&"));
        Ad ad = listener.ad;
        assertEquals("Game", ad.getTitle());
        assertEquals("Play it", ad.getDescription());
        // The body sends no call-to-action field, so GO comes from Ad itself.
        assertEquals("GO", ad.getAdCallToAction());

        View view = new View(app);
        // registerView is reached through the manager handed to onAdLoaded.
        listener.manager.registerView(view, ad);
        assertEquals(1, listener.opened);
        // Impressions are sent in the background, so they are awaited rather than counted at once.
        waitFor(() -> server.hits("/imp1") == 1 && server.hits("/imp2") == 1);

        view.performClick();
        assertEquals(1, listener.clicked);
        // With jump 2, the click opens click_url itself as the activity's data.
        assertEquals(server.url("/landing"), shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(() -> server.hits("/ct") == 1);
    }

    @Test
    public void noAdABadBodyOrAFailedRequestIsAnError() throws Exception {
        server.put("/v3/api/nativeads", "{\"apps\":[]}");
        loadAd();
        assertEquals("no ad", listener.error);
        // The body is not JSON, so the JSONException's message becomes the error.
        server.put("/v3/api/nativeads", "<html>");
        loadAd();
        assertNotNull(listener.error);
        // Each case reloads with cleared fields, so every error checked comes from that load.
        server.put("/v3/api/nativeads.redirect", "/nowhere");
        loadAd();
        assertNotNull(listener.error);
    }

    @Test
    public void interstitialShowsTheCoverAndTellsWhenItCloses() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG gives the cover url real image bytes to decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.put("/cover.png", png.toByteArray()).put("/v3/api/nativeads", adBody(server.url("/cover.png")));
        loadAd();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener.manager.showInterstitial(activity, listener.ad);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds the one ImageView that showInterstitial set.
        ImageView cover = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> cover.getDrawable() != null);
        // showInterstitial opened the ad through registerView.
        assertEquals(1, listener.opened);
        dialog.dismiss();
        // Dialog delivers its dismiss callback through the main looper, so the looper is idled
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.closed);
    }
}

/*
 * Wraps one publisher and slot. Construction prepares the advertising id and starts the remote
 * config fetch. loadAd then queues a GET on the shared Volley queue and turns the first entry of
 * the answer's apps array into an Ad, and registerView or showInterstitial put that ad on screen.
 * The listener given to loadAd is kept in a field and reused by registerView and by the
 * interstitial's dismiss handler, so loadAd must run before either of them. Results reach the app
 * only through Volley's callbacks into that listener; nothing is returned.
 */
package com.cyrevo.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrevo.adsdk.config.AdConfig;
import com.cyrevo.adsdk.listener.BaseListener;
import com.cyrevo.adsdk.listener.InterstitialListener;
import com.cyrevo.adsdk.model.Ad;
import com.cyrevo.adsdk.network.AdRequest;
import com.cyrevo.adsdk.network.PSUrlBuilder;
import com.cyrevo.adsdk.utils.AdConfigUtils;
import com.cyrevo.adsdk.utils.AdvertisingIdUtils;
import com.cyrevo.adsdk.utils.ExceptionUtils;
import com.cyrevo.adsdk.utils.LogUtils;
import com.cyrevo.adsdk.utils.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: one per publisher and slot. It fetches the remote config, loads ads and
 * hands their events on to the app's listener.
 */
public class AdManager
{
    private static final String TAG = LogUtils.makeLogTag(AdManager.class);
    private final Context context;
    private final int publisherId;
    private final int slotId;
    /**
     * Set by loadAd and null until then; registerView and showInterstitial call it without a
     * check, so they need a loadAd first.
     */
    private BaseListener listener;

    /**
     * Passed to Ad.adsClick; the one made in registerView forwards to the listener's onAdClicked.
     */
    public interface BaseClickListener
    {
        void onClicked();
    }

    public AdManager(Context context, int publisherId, int slotId)
    {
        // The application context is kept so that the manager holds no Activity; the same context
        // reads preferences and reaches the request queue.
        this.context = context.getApplicationContext();
        this.publisherId = publisherId;
        this.slotId = slotId;
        // Both calls run at construction, so until the fetch answers, loadAd reads the last stored
        // ads switch, or the default of on.
        AdvertisingIdUtils.prepareAdvertisingId(this.context);
        new AdConfigUtils(this.context).loadWebConfig(publisherId, slotId);
    }

    /**
     * Requests one ad. The listener gets onAdLoaded with the first ad of the answer, or
     * onAdError when ads are switched off, none came, or the request failed.
     */
    public void loadAd(final BaseListener listener)
    {
        this.listener = listener;
        // Checked before any network use, so no ad request goes out while the switch is off.
        if (!AdConfig.isAdsSwitchOn(context))
        {
            listener.onAdError("ads are switched off");
            return;
        }
        // The query carries the publisher, the slot and device fields, for example
        // publisherid=7&slotid=9 in the tests.
        String url = new PSUrlBuilder(context, publisherId, slotId).buildUrlString();
        LogUtils.d(TAG, "ad url:" + url);
        AdRequest request = new AdRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // A missing apps array and an empty one both leave first null and end in "no
                    // ad"; a body that is not JSON throws JSONException instead.
                    JSONArray apps = new JSONObject(response).optJSONArray(AdRequest.NBT_ADS_SDK_JSON_FILED_APPS);
                    JSONObject first = apps == null ? null : apps.optJSONObject(0);
                    if (first == null)
                    {
                        listener.onAdError("no ad");
                        return;
                    }
                    // Only the first ad is used, and any later entries in the array are dropped.
                    listener.onAdLoaded(AdManager.this, new Ad(first, context));
                } catch (JSONException e)
                {
                    listener.onAdError(ExceptionUtils.getErrorMessage(e));
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.onAdError(ExceptionUtils.getErrorMessage(error));
            }
        });
        // The tag marks data requests so they can be dropped together with the queue's
        // cancelAll(tag).
        request.setTag(AdRequest.NBT_ADS_SDK_REQUEST_TAG_DATA);
        VolleyUtil.getRequestQueue(context).add(request);
    }

    /**
     * Call once the ad is on screen in view: reports the impression, tells the listener it opened,
     * and makes a tap on view click the ad.
     */
    public void registerView(View view, final Ad ad)
    {
        // The impression goes out on every call, so registering the same ad twice reports it
        // twice.
        ad.postImpression();
        listener.onAdOpened();
        // This replaces any click listener the view already had.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The view's own context is handed to the click; onAdClicked fires only when Ad
                // calls back.
                ad.adsClick(v.getContext(), new BaseClickListener()
                {
                    @Override
                    public void onClicked()
                    {
                        listener.onAdClicked();
                    }
                });
            }
        });
    }

    /**
     * Shows the ad's cover image full screen. An InterstitialListener gets onAdClosed when it is
     * dismissed.
     */
    public void showInterstitial(Activity activity, Ad ad)
    {
        // The full-screen theme without a title bar makes the dialog cover the whole activity.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView coverView = new ImageView(activity);
        // FIT_CENTER keeps the whole cover visible at any aspect ratio.
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ad.displayCoverImage(coverView);
        dialog.setContentView(coverView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // Only an InterstitialListener hears the close; a plain BaseListener is skipped.
                if (listener instanceof InterstitialListener)
                {
                    ((InterstitialListener) listener).onAdClosed();
                }
            }
        });
        dialog.show();
        // Called after show, so the cover view reports the impression, fires onAdOpened and takes
        // the taps.
        registerView(coverView, ad);
    }
}

/*
 * Interstitial callbacks: the shared base events, plus a notice when the ad closes.
 */
package com.cyrevo.adsdk.listener;

public interface InterstitialListener extends BaseListener
{
    void onAdClosed();
}

/*
 * Callbacks that every ad format shares: loaded, opened, error with a message, and clicked.
 */
package com.cyrevo.adsdk.listener;

import com.cyrevo.adsdk.AdManager;
import com.cyrevo.adsdk.model.Ad;

public interface BaseListener {
    void onAdLoaded(AdManager adManager, Ad ad);
    void onAdOpened();
    void onAdError(String message);
    void onAdClicked();
}

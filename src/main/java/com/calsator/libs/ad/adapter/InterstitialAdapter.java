/*
 * Wraps an MQYInterstitialAd behind the shared interstitial adapter type. The constructor keeps
 * the full-screen flag and placement id and then builds the wrapped ad. An inner listener relays
 * click, close, error, ready and success events through the base class notify methods. Loading and
 * showing forward to the wrapped ad; after destroy clears it, show does nothing and load reports
 * an error instead.
 */
package com.calsator.libs.ad.adapter;

import android.content.Context;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.error.AdError;
import com.calsator.libs.open.QYInterstitialListener;
import com.calsator.libs.opens.MQYInterstitialAd;

public class InterstitialAdapter extends com.calsator.libs.adapter.InterstitialAdapter {
    private MQYInterstitialAd interstitialAd;
    /**
     * Final and set once in the constructor; show passes it to showAd on every call.
     */
    private final boolean fullScreen;
    private String placementId;

    public InterstitialAdapter(Context context, AppInfo config, boolean fullScreen, QYInterstitialListener listener, String placementId) {
        super(context, config, listener);
        this.fullScreen = fullScreen;
        this.placementId = placementId;
        // createAd needs placementId, so it is called after that field is assigned.
        createAd();
    }

    public void createAd() {
        interstitialAd = new MQYInterstitialAd(context, config.platformId, config.platformKey, new QYInterstitialListener() {
            @Override
            public void onAdClick() {
                notifyClick();
            }

            @Override
            public void onAdClose() {
                notifyClose();
            }

            @Override
            public void onAdError(int code, String message) {
                notifyError(code, message);
            }

            @Override
            public void onAdReady() {
                notifyReady();
            }

            @Override
            public void onAdSuccess() {
                notifySuccess();
            }

        }, placementId);
    }

    /**
     * load() starts loadAd. If the wrapped ad is missing, it reports error code 10010 through the
     * listener instead of throwing.
     */
    @Override
    public void load() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        } else {
            AdError loadError = AdError.fromCode(10010);
            notifyError(loadError.getCode(), loadError.getMessage());
        }
    }

    /**
     * show() calls showAd(fullScreen) to display the loaded ad.
     */
    @Override
    public void show() {
        // When destroy has dropped the ad, show returns silently rather than reporting an error as
        // load does.
        if (interstitialAd != null) {
            interstitialAd.showAd(fullScreen);
        }
    }

    /**
     * destroy() drops the wrapped ad; a later load reports 10010.
     */
    @Override
    public void destroy() {
        interstitialAd = null;
    }
}

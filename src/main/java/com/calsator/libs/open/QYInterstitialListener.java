/*
 * Callback set through which an interstitial ad reports click, close, error and load events.
 */
package com.calsator.libs.open;

/**
 * 插屏广告回调
 */
public interface QYInterstitialListener {
    void onAdClick();

    void onAdClose();

    void onAdError(int code, String msg);

    void onAdReady();

    void onAdSuccess();
}

/*
 * Callback set through which a banner ad reports click, close, error and load events.
 */
package com.calsator.libs.open;

/**
 * Banner广告回调
 */
public interface QYBannerListener {
    void onAdClick();

    void onAdClose();

    void onAdError(int code, String msg);

    void onAdReady();

    void onAdSuccess();
}

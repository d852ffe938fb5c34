/*
 * Callbacks for a splash ad: error, ready, dismissed and click.
 */
package com.calsator.libs.open;

/**
 * 开屏广告回调
 */
public interface QYSplashListener {
    void onAdError(int code, String msg);

    void onAdReady();

    void onAdDismissed();

    void onAdClick();
}

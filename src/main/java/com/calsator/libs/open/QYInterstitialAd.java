/*
 * Thin wrapper over InterstitialLoader for one slot: the constructor builds the loader, loadAd
 * hands it the listener, and showAd asks it to show.
 */
package com.calsator.libs.open;

import android.app.Activity;

import com.calsator.libs.ad.loader.InterstitialLoader;

/**
 * 插屏广告：loadAd()加载，onAdSuccess后showAd()以弹窗展示
 */
public class QYInterstitialAd {
    private final InterstitialLoader loader;
    private final QYInterstitialListener listener;

    public QYInterstitialAd(Activity activity, String slotId, QYInterstitialListener listener) {
        this.listener = listener;
        this.loader = new InterstitialLoader(activity, slotId, false, "");
    }

    public void loadAd() {
        // The listener is handed to the loader only here, at load time, not in the constructor.
        loader.load(listener);
    }

    public void showAd() {
        loader.show();
    }
}

/*
 * Wraps an MQYSplashAd behind the shared splash adapter type. Unlike the other adapters, it
 * attaches no relay listener when building the ad. Instead, show hands the container and the base
 * class listener straight to the wrapped ad's load, so loading and display happen in one call.
 */
package com.calsator.libs.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.QYSplashListener;
import com.calsator.libs.opens.MQYSplashAd;

public class SplashAdapter extends com.calsator.libs.adapter.SplashAdapter {
    private MQYSplashAd splashAd;
    private String placementId;

    public SplashAdapter(Activity activity, AppInfo config, QYSplashListener listener, String placementId) {
        super(activity, config, listener);
        this.placementId = placementId;
        createAd();
    }

    public void createAd() {
        splashAd = new MQYSplashAd(activity, config.platformId, config.platformKey, placementId);

    }

    @Override
    public void show(ViewGroup adContainer) {
        // Clears the base class rendered and errored flags before each new load so state from an
        // earlier attempt does not carry over.
        rendered = false;
        errored = false;
        if (splashAd != null) {
            splashAd.load(adContainer, listener);
        }

    }

    @Override
    public void pause() {
        if (splashAd != null) {
            splashAd.onPause();
        }

    }

    @Override
    public void resume() {
        if (splashAd != null) {
            splashAd.onResume();
        }

    }

    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd.onDestroy();
        }
    }
}

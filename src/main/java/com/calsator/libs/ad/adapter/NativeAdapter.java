/*
 * Wraps an MQYNativeAd behind the shared native adapter type, relaying its click, close, error,
 * ready, success and render result events through the base class notify methods. The container
 * handed to load is kept in a field and reused by show, so show passes whatever container load
 * last stored, or null if load never ran. Pause, resume and destroy forward to the wrapped ad's
 * lifecycle methods when it exists.
 */
package com.calsator.libs.ad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.AdParameter;
import com.calsator.libs.open.QYNativeListener;
import com.calsator.libs.opens.MQYNativeAd;

public class NativeAdapter extends com.calsator.libs.adapter.NativeAdAdapter {
    private MQYNativeAd nativeAd;
    /**
     * Set only by load and read only by show; a second load with a different container replaces it
     * for later shows.
     */
    private ViewGroup container;
    /**
     * The constructor always overwrites this field, and the wrapped ad is built with it.
     */
    private boolean expressStyle = true;
    private AdParameter adParameter;
    private String placementId;

    public NativeAdapter(Context context, AppInfo config, QYNativeListener listener, boolean expressStyle, AdParameter adParameter, String placementId) {
        super(context, config, listener);
        this.expressStyle = expressStyle;
        this.adParameter = adParameter;
        this.placementId = placementId;
        createAd();
    }

    public void createAd() {
        nativeAd = new MQYNativeAd(context, config.platformId, config.platformKey, new QYNativeListener() {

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

            // Render outcomes are reported separately from load outcomes; on success the rendered
            // view is handed on to the base class.
            @Override
            public void onRenderFail(int code, String message) {
                notifyRenderFail(code, message);
            }

            @Override
            public void onRenderSuccess(View adView) {
                notifyRenderSuccess(adView);
            }

        }, expressStyle, adParameter, placementId);
    }

    @Override
    public void load(ViewGroup adContainer) {
        this.container = adContainer;
        if (nativeAd != null) {
            nativeAd.loadAd();
        }
    }

    @Override
    public void show() {
        if (nativeAd != null) {
            nativeAd.showAd(container);
        }
    }

    @Override
    public void pause() {
        if (nativeAd != null) {
            nativeAd.onPause();
        }
    }

    @Override
    public void resume() {
        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    /**
     * Unlike the interstitial adapter, destroy keeps the reference, so later calls still reach the
     * wrapped ad.
     */
    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
    }
}

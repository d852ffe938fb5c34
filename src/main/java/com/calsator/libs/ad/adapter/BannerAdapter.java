/*
 * Wraps an MQYBannerAd so the loader layer can drive it through the shared banner adapter type.
 * The constructor stores the close-button flag, ad parameters and placement id, then builds the
 * wrapped ad at once. Events from the wrapped ad come back through an inner listener and are
 * passed on through the base class notify methods. Load and show forward to the wrapped ad only
 * when it exists.
 */
package com.calsator.libs.ad.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.AdParameter;
import com.calsator.libs.open.QYBannerListener;
import com.calsator.libs.opens.MQYBannerAd;

public class BannerAdapter extends com.calsator.libs.adapter.BannerAdapter {
    /**
     * Built in createAd from the config's platformId and platformKey; the null checks in load and
     * show guard the case where it has not been built.
     */
    private MQYBannerAd bannerAd;
    private ViewGroup container;
    private boolean hideClose;
    private AdParameter adParameter;
    private String placementId;

    public BannerAdapter(Context context, AppInfo config, QYBannerListener listener, boolean hideClose, AdParameter adParameter, String placementId) {
        super(context, config, listener);
        this.adParameter = adParameter;
        this.hideClose = hideClose;
        this.placementId = placementId;
        // createAd reads hideClose, adParameter and placementId, so it runs last, after all three
        // are assigned.
        createAd();
    }

    public void createAd() {
        bannerAd = new MQYBannerAd(context, config.platformId, config.platformKey, new QYBannerListener() {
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

        }, hideClose, adParameter, placementId);
    }

    /**
     * load() calls loadAd, so it has to run before show().
     */
    @Override
    public void load() {
        if (bannerAd != null) {
            bannerAd.loadAd();
        }

    }

    /**
     * show() stores the container and then calls showAd with it.
     */
    @Override
    public void show(ViewGroup adContainer) {
        this.container = adContainer;
        if (bannerAd != null) {
            bannerAd.showAd(container);
        }
    }

    @Override
    public void destroy() {

    }
}

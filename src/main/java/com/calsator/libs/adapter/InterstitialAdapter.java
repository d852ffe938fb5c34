/*
 * Base for interstitial ad adapters: a subclass implements load, show and destroy and calls the
 * protected notify helpers. Each helper forwards one event to the listener passed in at
 * construction and does nothing when that listener is null. Unlike the banner and native bases, it
 * keeps no error or close flags.
 */
package com.calsator.libs.adapter;

import android.content.Context;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.QYInterstitialListener;

/**
 * 插屏广告适配器
 */
public abstract class InterstitialAdapter {
    public final String tag = this.getClass().getSimpleName();

    protected Context context;
    protected AppInfo config;
    protected QYInterstitialListener listener;

    public InterstitialAdapter(Context context, AppInfo appInfo, QYInterstitialListener listener) {
        this.context = context;
        this.config = appInfo;
        this.listener = listener;
    }

    public abstract void load();

    public abstract void show();

    public abstract void destroy();

    protected void notifyError(int errorCode, String errorMsg) {
        if (this.listener != null) {
            this.listener.onAdError(errorCode, errorMsg);
        }

    }

    protected void notifySuccess() {
        if (this.listener != null) {
            this.listener.onAdSuccess();
        }

    }

    protected void notifyClick() {
        if (this.listener != null) {
            this.listener.onAdClick();
        }

    }

    protected void notifyReady() {
        if (this.listener != null) {
            this.listener.onAdReady();
        }

    }

    protected void notifyClose() {
        if (this.listener != null) {
            this.listener.onAdClose();
        }

    }

    /**
     * Empty by default; a subclass may override it to free resources apart from destroy.
     */
    public void release() {
    }
}

/*
 * Base for banner ad adapters: a subclass supplies load, show into a container and destroy, and
 * reports each stage through the notify helpers, which forward to the listener given at
 * construction. Context, app info and listener are kept in protected fields for the subclass to
 * use.
 */
package com.calsator.libs.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.QYBannerListener;

/**
 * Banner广告适配器
 */
public abstract class BannerAdapter {
    /**
     * Taken from the runtime class, so each concrete adapter carries its own name.
     */
    public final String tag = this.getClass().getSimpleName();

    protected Context context;
    protected AppInfo config;
    protected QYBannerListener listener;
    private boolean errored = false;
    private boolean closed;

    public BannerAdapter(Context context, AppInfo appInfo, QYBannerListener listener) {
        this.context = context;
        this.config = appInfo;
        this.listener = listener;
    }

    public abstract void show(ViewGroup container);

    public abstract void load();

    public abstract void destroy();

    /**
     * The flag is set only after a listener got the error; with a null listener the call does
     * nothing.
     */
    protected void notifyError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onAdError(errorCode, errorMsg);
            errored = true;
        }
    }

    protected void notifySuccess() {
        if (listener != null) {
            listener.onAdSuccess();
        }
    }

    protected void notifyClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    protected void notifyReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    protected void notifyClose() {
        if (listener != null) {
            listener.onAdClose();
            closed = true;
        }
    }
}

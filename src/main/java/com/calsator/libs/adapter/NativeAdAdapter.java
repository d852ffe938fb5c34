/*
 * Base for native ad adapters: load receives the container the ad will use, show and destroy are
 * left to the subclass, and pause and resume are optional no-op hooks. Events reach the listener
 * through null-checked notify helpers, including render success with the rendered view and render
 * failure with a code.
 */
package com.calsator.libs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.QYNativeListener;

/**
 * 原生广告适配器基类
 */
public abstract class NativeAdAdapter {
    public final String tag = this.getClass().getSimpleName();

    private boolean closed;
    protected Context context;
    protected AppInfo config;
    protected QYNativeListener listener;
    private boolean errored = false;

    public NativeAdAdapter(Context context, AppInfo appInfo, QYNativeListener listener) {
        this.context = context;
        this.config = appInfo;
        this.listener = listener;
    }

    /**
     * The container is handed over at load time rather than at show time, unlike the banner base.
     */
    public abstract void load(ViewGroup containerView);

    public abstract void show();

    public abstract void destroy();

    public void pause() {

    }

    public void resume() {

    }

    protected void notifySuccess() {
        if (listener != null) {
            listener.onAdSuccess();
        }
    }

    protected void notifyError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onAdError(errorCode, errorMsg);
            // Set only when a listener actually received the error.
            errored = true;
        }
    }

    protected void notifyRenderSuccess(View view) {
        if (listener != null) {
            listener.onRenderSuccess(view);
        }
    }

    protected void notifyRenderFail(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onRenderFail(errorCode, errorMsg);
        }
    }

    protected void notifyClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    protected void notifyClose() {
        if (listener != null) {
            listener.onAdClose();
            // Likewise set only when the close was delivered to a listener.
            closed = true;
        }
    }

    protected void notifyReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }
}

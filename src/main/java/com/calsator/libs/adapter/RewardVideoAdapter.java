/*
 * Base for rewarded video ad adapters: a subclass implements load, show and destroy and reports
 * events through notify helpers. The helpers forward to the listener given at construction and
 * skip the call when it is null. Beyond the common events it adds reward and video-completion
 * callbacks, and it keeps no state of its own.
 */
package com.calsator.libs.adapter;

import android.content.Context;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.QYRewardVideoListener;

/**
 * 激励视频广告适配器
 */
public abstract class RewardVideoAdapter {
    public final String tag = getClass().getSimpleName();

    protected Context context;
    protected AppInfo config;
    protected QYRewardVideoListener listener;

    public RewardVideoAdapter(Context context, AppInfo appInfo, QYRewardVideoListener listener) {
        this.context = context;
        this.config = appInfo;
        this.listener = listener;
    }

    public abstract void load();

    public abstract void show();

    public abstract void destroy();

    protected void notifyError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onAdError(errorCode, errorMsg);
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

    /**
     * Separate from notifyVideoCompletion; the two are distinct listener callbacks, and the base
     * enforces no order between them.
     */
    protected void notifyReward() {
        if (listener != null) {
            listener.onAdReward();
        }
    }

    protected void notifyClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    protected void notifyVideoCompletion() {
        if (listener != null) {
            listener.onAdVideoCompletion();
        }
    }
}

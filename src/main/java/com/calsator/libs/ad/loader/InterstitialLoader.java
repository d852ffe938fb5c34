/*
 * Entry point for an interstitial slot. Load records the listener and checks the slot id with
 * SdkValidator, stopping with an error callback if the check fails. Otherwise it builds or reuses
 * an interstitial adapter configured with the slot id and its looked-up key and starts loading.
 * Show does nothing until an adapter exists and reports code 10019 instead of showing when the
 * context is a finishing Activity.
 */
package com.calsator.libs.ad.loader;

import android.app.Activity;
import android.content.Context;

import com.calsator.libs.adapter.InterstitialAdapter;
import com.calsator.libs.config.AppInfo;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.error.AdError;
import com.calsator.libs.open.QYInterstitialListener;

public class InterstitialLoader {
    private Context context;
    private InterstitialAdapter adapter;
    private String slotId;
    private QYInterstitialListener listener;
    private boolean fullScreen;
    private String placementId;
    private String[] sdkNames = {"qys_sdk"};

    public InterstitialLoader(Context context, String slotId, boolean fullScreen, String placementId) {
        this.context = context;
        this.slotId = slotId;
        this.fullScreen = fullScreen;
        this.placementId = placementId;
    }

    /**
     * Errors go only to the listener from the latest load; before any load they are dropped.
     */
    private void notifyError(int errCode, String descr) {
        if (listener != null) {
            listener.onAdError(errCode, descr);
        }
    }

    private InterstitialAdapter createAdapter() {
        // The adapter is built once and kept across loads, so the fullScreen flag, placement id
        // and listener it received at first creation stay in force.
        if (!(adapter instanceof com.calsator.libs.ad.adapter.InterstitialAdapter)) {
            String key = SdkValidator.findKey(slotId);
            AppInfo config = new AppInfo();
            config.platformId = slotId;
            config.platformKey = key;
            adapter = new com.calsator.libs.ad.adapter.InterstitialAdapter(context, config, fullScreen, listener, placementId);
        }
        return adapter;
    }


    private boolean checkFinishing() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            notifyError(10019, AdError.fromCode(10019).getMessage());
            return true;
        }
        return false;
    }

    /**
     * 展示广告
     */
    public void show() {
        if (adapter == null) {
            return;
        }
        if (checkFinishing()) {
            return;
        }
        adapter.show();
    }

    /**
     * 加载广告
     */
    public void load(QYInterstitialListener listener) {
        this.listener = listener;
        //开始验证
        AdError error = SdkValidator.verify(slotId);
        if (error != null) {
            notifyError(error.getCode(), error.getMessage());
            return;
        }
        adapter = createAdapter();
        adapter.load();
    }

    /**
     * Does nothing if load never got past validation, since the adapter is only assigned there.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
    }
}

/*
 * Entry point for a native ad slot. Load stores the container and listener, validates the slot id
 * with SdkValidator, then builds or reuses a native adapter and passes it the container so its
 * later show can use it. Show checks that an adapter exists and that the context is not a
 * finishing Activity (reporting code 10019 if it is) before delegating. Pause, resume and destroy
 * forward to the adapter when one exists.
 */
package com.calsator.libs.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.calsator.libs.adapter.NativeAdAdapter;
import com.calsator.libs.config.AppInfo;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.error.AdError;
import com.calsator.libs.open.AdParameter;
import com.calsator.libs.open.QYNativeListener;

/**
 * Native广告加载器
 */
public class NativeLoader {
    private Context context;
    private NativeAdAdapter adapter;
    private String slotId;
    private ViewGroup container;
    private QYNativeListener listener;
    private AdParameter adParameter;
    private String placementId;
    private String[] sdkNames = {"qys_sdk"};

    public NativeLoader(Context context, String slotId, AdParameter adParameter, String placementId) {
        this.context = context;
        this.slotId = slotId;
        this.adParameter = adParameter;
        this.placementId = placementId;
    }

    private void notifyError(int errCode, String descr) {
        if (listener != null) {
            listener.onAdError(errCode, descr);
        }
    }

    private NativeAdAdapter createAdapter() {
        // Reuses the existing adapter. Passes false for expressStyle, which the adapter builds the
        // ad with.
        if (!(adapter instanceof com.calsator.libs.ad.adapter.NativeAdapter)) {
            String key = SdkValidator.findKey(slotId);
            AppInfo config = new AppInfo();
            config.platformId = slotId;
            config.platformKey = key;
            // The listener given here stays with the adapter for every later load, because the
            // adapter is reused rather than rebuilt.
            adapter = new com.calsator.libs.ad.adapter.NativeAdapter(context, config, listener, false, adParameter, placementId);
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
    public void load(ViewGroup container, QYNativeListener listener) {
        this.container = container;
        this.listener = listener;
        //开始验证
        AdError error = SdkValidator.verify(slotId);
        if (error != null) {
            notifyError(error.getCode(), error.getMessage());
            return;
        }
        adapter = createAdapter();
        // Passes the stored field, which was just set from the argument, so the adapter and this
        // loader hold the same container.
        adapter.load(this.container);
    }

    public void pause() {
        if (adapter != null) {
            adapter.pause();
        }
    }

    public void resume() {
        if (adapter != null) {
            adapter.resume();
        }
    }

    /**
     * The adapter reference is kept after destroy, so a later load reuses the same adapter and its
     * wrapped ad.
     */
    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
        }
    }
}

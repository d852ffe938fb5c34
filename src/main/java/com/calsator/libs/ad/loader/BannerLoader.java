/*
 * Entry point for a banner slot. Load checks the slot id with SdkValidator, builds or reuses a
 * banner adapter configured with the slot id and its looked-up key, and starts loading; show later
 * displays into the container given to load. Show has no effect when no adapter exists, and it
 * reports code 10019 instead of showing when the context is a finishing Activity.
 */
package com.calsator.libs.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.calsator.libs.adapter.BannerAdapter;
import com.calsator.libs.config.AppInfo;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.error.AdError;
import com.calsator.libs.open.AdParameter;
import com.calsator.libs.open.QYBannerListener;

/**
 * Banner广告加载器
 */
public class BannerLoader {
    private Context context;
    private BannerAdapter adapter;
    private String slotId;
    private QYBannerListener listener;
    private ViewGroup container;
    private boolean hideClose;
    private AdParameter adParameter;
    private String extra;
    private String[] sdkNames = {"qys_sdk"};

    /**
     * Only stores settings; nothing is validated or built until load.
     */
    public BannerLoader(Context context, String slotId, boolean hideClose, AdParameter adParameter, String extra) {
        this.context = context;
        this.slotId = slotId;
        this.hideClose = hideClose;
        this.adParameter = adParameter;
        this.extra = extra;
    }

    private void notifyError(int errCode, String descr) {
        if (listener != null) {
            listener.onAdError(errCode, descr);
        }
    }

    /**
     * 校验当前的context是否为已结束的Activity
     */
    private boolean checkFinishing() {
        // Any context that is not an Activity, such as an application context, always passes this
        // check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            notifyError(10019, AdError.fromCode(10019).getMessage());
            return true;
        }
        return false;
    }


    /**
     * 创建Adapter
     */
    private BannerAdapter createAdapter() {
        // An existing banner adapter is kept, so it keeps the listener, flags and key from its
        // first creation; a listener passed to a later load only receives the validation and
        // finishing errors raised here.
        if (!(adapter instanceof com.calsator.libs.ad.adapter.BannerAdapter)) {
            String key = SdkValidator.findKey(slotId);
            AppInfo config = new AppInfo();
            config.platformId = slotId;
            config.platformKey = key;
            adapter = new com.calsator.libs.ad.adapter.BannerAdapter(context, config, listener, hideClose, adParameter, extra);
        }
        return adapter;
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
        // Displays the ad in the container given to load().
        adapter.show(container);
    }

    /**
     * 加载广告
     */
    public void load(ViewGroup container, QYBannerListener listener) {
        this.container = container;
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

    public void pause() {
        if (adapter != null) {
            adapter.destroy();
        }
    }
}

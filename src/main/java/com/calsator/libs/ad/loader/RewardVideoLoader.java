/*
 * Entry point for a reward video slot. Load validates the slot id with SdkValidator and reports
 * any validation error to its listener. Otherwise it builds or reuses a reward video adapter with
 * the slot's key, extra value and orientation before loading it. Show delegates as soon as an
 * adapter exists; unlike the other loaders, it makes no finishing-Activity check.
 */
package com.calsator.libs.ad.loader;

import android.content.Context;

import com.calsator.libs.adapter.RewardVideoAdapter;
import com.calsator.libs.config.AppInfo;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.error.AdError;
import com.calsator.libs.open.QYRewardVideoListener;
import com.calsator.libs.utils.ScreenOrientation;

public class RewardVideoLoader {
    private Context context;
    private RewardVideoAdapter adapter;
    private String slotId;
    private QYRewardVideoListener listener;

    private String extra;
    private ScreenOrientation orientation;
    private String[] sdkNames = {"qys_sdk"};

    public RewardVideoLoader(Context context, String slotId, String extra, ScreenOrientation orientation) {
        this.context = context;
        this.slotId = slotId;
        this.extra = extra;
        this.orientation = orientation;
    }

    private void notifyError(int errCode, String descr) {
        if (listener != null) {
            listener.onAdError(errCode, descr);
        }
    }

    private RewardVideoAdapter createAdapter() {
        if (!(adapter instanceof com.calsator.libs.ad.adapter.RewardVideoAdapter)) {
            String key = SdkValidator.findKey(slotId);
            AppInfo config = new AppInfo();
            config.platformId = slotId;
            config.platformKey = key;
            // extra is passed where the adapter takes its placement id.
            adapter = new com.calsator.libs.ad.adapter.RewardVideoAdapter(context, config, listener, extra, orientation);
        }
        return adapter;
    }

    /**
     * 展示广告
     */
    public void show() {
        // Returns quietly when load never created an adapter, for example because validation
        // failed.
        if (adapter == null) {
            return;
        }
        adapter.show();
    }

    /**
     * 加载广告
     */
    public void load(QYRewardVideoListener listener) {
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

}

/*
 * Entry point for a splash slot, tied to an Activity rather than a plain Context. Load validates
 * the slot id, builds or reuses a splash adapter and immediately calls the adapter's show with the
 * container, which loads and displays in one step, so there is no separate show here. Pause,
 * resume and destroy forward to the adapter once one exists.
 */
package com.calsator.libs.ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.calsator.libs.adapter.SplashAdapter;
import com.calsator.libs.config.AppInfo;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.error.AdError;
import com.calsator.libs.open.QYSplashListener;

/**
 * Splash广告加载器
 */
public class SplashLoader {
    private Activity activity;
    private SplashAdapter adapter;
    private String slotId;
    private QYSplashListener listener;
    private String extra;
    private String[] sdkNames = {"qys_sdk"};

    public SplashLoader(Activity activity, String slotId, String extra) {
        this.activity = activity;
        this.slotId = slotId;
        this.extra = extra;
    }

    private void notifyError(int errCode, String descr) {
        if (listener != null) {
            listener.onAdError(errCode, descr);
        }
    }

    private SplashAdapter createAdapter() {
        if (!(adapter instanceof com.calsator.libs.ad.adapter.SplashAdapter)) {
            String key = SdkValidator.findKey(slotId);
            AppInfo config = new AppInfo();
            config.platformId = slotId;
            config.platformKey = key;
            // extra becomes the adapter's placement id; the listener is fixed at first creation
            // because the adapter is reused afterwards.
            adapter = new com.calsator.libs.ad.adapter.SplashAdapter(activity, config, listener, extra);
        }
        return adapter;
    }

    public void pause() {
        if (adapter != null) {
            adapter.pause();
        }
    }

    /**
     * 加载广告
     */
    public void load(ViewGroup adContainer, QYSplashListener listener) {
        this.listener = listener;
        //开始验证
        AdError error = SdkValidator.verify(slotId);
        if (error != null) {
            notifyError(error.getCode(), error.getMessage());
            return;
        }
        adapter = createAdapter();
        // Each load calls show again on the same adapter, which resets its rendered and errored
        // flags and starts a fresh splash load.
        adapter.show(adContainer);
    }

    public void resume() {
        if (adapter != null) {
            adapter.resume();
        }
    }

    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
        }
    }
}

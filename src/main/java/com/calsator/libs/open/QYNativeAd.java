/*
 * Wraps NativeLoader for one unit id: loadAd passes the container and listener to the loader, and
 * showAd asks the loader to render.
 */
package com.calsator.libs.open;

import android.app.Activity;
import android.view.ViewGroup;

import com.calsator.libs.ad.loader.NativeLoader;

/**
 * 信息流广告：loadAd(container)加载，onAdSuccess后showAd()渲染，广告view经onRenderSuccess返回
 */
public class QYNativeAd {
    private NativeLoader loader;
    private QYNativeListener listener;

    public QYNativeAd(Activity activity, String unitId, QYNativeListener listener) {
        this.listener = listener;
        // The null and empty-string loader arguments are fixed here, and this class offers no way
        // to set them.
        this.loader = new NativeLoader(activity, unitId, null, "");
    }

    public void loadAd(ViewGroup container) {
        loader.load(container, listener);
    }

    public void showAd() {
        loader.show();
    }
}

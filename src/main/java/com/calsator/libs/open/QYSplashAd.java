/*
 * Starts a splash ad inside its constructor by building a SplashLoader and loading it into the
 * given container.
 */
package com.calsator.libs.open;

import android.app.Activity;
import android.view.ViewGroup;

import com.calsator.libs.ad.loader.SplashLoader;

/**
 * 开屏广告：构造时即在容器中加载并展示，结果通过QYSplashListener回调
 */
public class QYSplashAd {
    public QYSplashAd(Activity activity, ViewGroup container, String unitId, QYSplashListener listener) {
        // The loader is not kept, so the object offers no later control over the splash.
        new SplashLoader(activity, unitId, "").load(container, listener);
    }
}

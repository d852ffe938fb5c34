/*
 * Callbacks for a native ad: load events plus the render outcome, where onRenderSuccess delivers
 * the rendered view.
 */
package com.calsator.libs.open;

import android.view.View;

/**
 * 原生广告回调
 */
public interface QYNativeListener {
    void onAdClick();

    void onAdClose();

    void onAdError(int code, String msg);

    void onAdReady();

    void onAdSuccess();

    void onRenderFail(int code, String msg);

    void onRenderSuccess(View view);
}

/*
 * Shows a splash ad by adding a full-size SplashView to the caller's container and loading the ad
 * into it. load maps SplashView's callbacks onto QYSplashListener: error goes to onAdError, click
 * to onAdClick, close to onAdDismissed and success to onAdReady. It also pauses the view's video
 * while its window is hidden and resumes it when the window becomes visible again. onPause,
 * onResume and onDestroy act on the view built by load and do nothing before load is called.
 */
package com.calsator.libs.opens;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calsator.libs.open.QYSplashListener;
import com.calsator.libs.splash.SplashView;

/**
 * 开屏广告：把SplashView放进容器，并把它的SplashListener回调转给QYSplashListener
 */
public class MQYSplashAd {
    private Activity activity;
    private String id;
    private String key;
    /**
     * Passed to SplashView.setAdType; empty leaves the loaded ad as it is.
     */
    private String adType;
    private SplashView splashView;
    /**
     * Set while the splash's window is hidden, e.g. behind a landing page opened by a click.
     */
    private boolean windowHidden;

    public MQYSplashAd(Activity activity, String id, String key, String adType) {
        this.activity = activity;
        this.id = id;
        this.key = key;
        this.adType = adType;
    }

    public void load(ViewGroup container, final QYSplashListener listener) {
        splashView = new SplashView(activity, null);
        // The ad type is set before loadAd starts the request.
        splashView.setAdType(adType);
        // The view is attached before loading begins and fills the container in both directions.
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.loadAd(id, key, new SplashView.SplashListener() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onAdError(code, msg);
                }
            }

            @Override
            public void onClick(boolean clickAd) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onAdReady();
                }
            }

            @Override
            public void onWindowVisibilityChanged() {
                if (splashView.getWindowVisibility() != View.VISIBLE) {
                    windowHidden = true;
                    onPause();
                } else if (windowHidden) {
                    windowHidden = false;
                    onResume();
                }
            }
        });
    }

    public void onPause() {
        if (splashView != null) {
            splashView.pauseVideo();
        }
    }

    public void onResume() {
        if (splashView != null) {
            splashView.resume();
        }
    }

    public void onDestroy() {
        if (splashView != null) {
            splashView.destroy();
        }
    }
}

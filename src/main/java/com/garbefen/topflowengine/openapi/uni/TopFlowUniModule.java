/*
 * Exposes an ad SDK to uni-app JavaScript: each JS-callable method forwards to the TopFlowSDK
 * singleton and turns the SDK listener's events into plain strings sent back through the JS
 * callback. init reports its outcome with invoke, while the ad methods use invokeAndKeepAlive so
 * one JS callback can receive the whole series of events for one ad. Each event string carries a
 * prefix naming the ad kind, such as "full:onSkip". ErrorMessage details are not passed on, so JS
 * sees only the event name. Every SDK call sits in a try/catch that only logs, so a call that
 * throws gives JS no callback at all.
 */
package com.garbefen.topflowengine.openapi.uni;

import android.app.Activity;
import android.util.Log;

import com.garbefen.topflowengine.entity.ErrorMessage;
import com.garbefen.topflowengine.impl.OnInitListener;
import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;
import com.garbefen.topflowengine.openapi.TopFlowSDK;
import com.garbefen.topflowengine.openapi.life.LifeInterstitial;
import com.garbefen.topflowengine.openapi.view.UniFrameLayout;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Methods annotated UniJSMethod with uiThread set to true are run on the Android main thread when
 * JS calls them.
 */
public class TopFlowUniModule extends UniModule {

    private static final String TAG = TopFlowUniModule.class.getSimpleName();

    /**
     * Passes the page's Context and appId to the SDK. Uses invoke rather than invokeAndKeepAlive
     * because only one outcome is reported here, either "onSuccessInit" or "onFailInit".
     */
    @UniJSMethod(uiThread = true)
    public void init(String appId, final UniJSCallback callback) {
        Log.i(TAG, "----init-----");
        try {
            TopFlowSDK.getInstance().init(mUniSDKInstance.getContext(), appId, new OnInitListener() {
                @Override
                public void onSuccess() {
                    callback.invoke("onSuccessInit");
                }

                @Override
                public void onFail(ErrorMessage msg) {
                    //可以通知调用者初始化失败
                    callback.invoke("onFailInit");
                }
            });
        } catch (Exception e) {
            // If the init call itself throws, the exception is only logged and the callback is not
            // invoked on this path.
            Log.e(TAG, "----init Exception-----:" + e.toString());
        }
    }

    /**
     * secondPageTime and rewardStr go to the SDK unchanged. Each event arrives on the same
     * kept-alive callback as a "rewardVideo:<event>" string.
     */
    @UniJSMethod(uiThread = true)
    public void rewardVideo(String unitId, int secondPageTime, String rewardStr, final UniJSCallback callback) {
        Log.i(TAG, "----rewardVideo-----");
        try {
            // The cast requires the page context to be an Activity. If it is not, the
            // ClassCastException is caught below and only logged.
            TopFlowSDK.getInstance().rewardVideo((Activity) mUniSDKInstance.getContext(), unitId, secondPageTime, rewardStr, new IRewardVideoListener() {
                @Override
                public void onShow() {
                    callback.invokeAndKeepAlive("rewardVideo:onShow");
                }

                @Override
                public void onClick() {
                    callback.invokeAndKeepAlive("rewardVideo:onClick");
                }

                @Override
                public void onError(ErrorMessage msg) {
                    callback.invokeAndKeepAlive("rewardVideo:onError");
                }

                @Override
                public void onClose() {
                    callback.invokeAndKeepAlive("rewardVideo:onClose");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, String args) {
                    // The args are dropped. JS receives this string only when the reward was verified.
                    if (rewardVerify) {
                        callback.invokeAndKeepAlive("rewardVideo:onRewardVerify");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "----rewardVideo Exception-----:" + e.toString());
        }
    }

    /**
     * frameLayout is a component handed over from JS. Only its host Android view is passed to the
     * SDK. A null frameLayout throws here, and the exception is caught and logged.
     */
    @UniJSMethod(uiThread = true)
    public void full(UniFrameLayout frameLayout, final UniJSCallback callback) {
        Log.i(TAG, "----full-----");
        try {
            TopFlowSDK.getInstance().full((Activity) mUniSDKInstance.getContext(), frameLayout.getHostView(), new IFullListener() {
                @Override
                public void onShow() {
                    callback.invokeAndKeepAlive("full:onShow");
                }

                @Override
                public void onClick() {
                    callback.invokeAndKeepAlive("full:onClick");
                }

                @Override
                public void onClose() {
                    callback.invokeAndKeepAlive("full:onClose");
                }

                @Override
                public void onTimeOver() {
                    callback.invokeAndKeepAlive("full:onTimeOver");
                }

                @Override
                public void onError(ErrorMessage msg) {
                    callback.invokeAndKeepAlive("full:onError");
                }

                @Override
                public void onTimeout() {
                    callback.invokeAndKeepAlive("full:onTimeout");
                }

                @Override
                public void onSkip() {
                    callback.invokeAndKeepAlive("full:onSkip");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "----full Exception-----:" + e.toString());
        }
    }

    /**
     * Needs only the Activity, with no unit id or view. Unlike the other ad methods, each event is
     * also written to the log before JS is notified.
     */
    @UniJSMethod(uiThread = true)
    public void interstitial(final UniJSCallback callback) {
        Log.i(TAG, "----interstitial-----");
        try {
            TopFlowSDK.getInstance().interstitial((Activity) mUniSDKInstance.getContext(), new IInterstitialListener() {
                @Override
                public void onShow(LifeInterstitial interstitial) {
                    Log.i(TAG, "----interstitial:onShow-----");
                    callback.invokeAndKeepAlive("interstitial:onShow");
                }

                @Override
                public void onClick() {
                    Log.i(TAG, "----interstitial:onClick-----");
                    callback.invokeAndKeepAlive("interstitial:onClick");
                }

                @Override
                public void onError(ErrorMessage msg) {
                    Log.i(TAG, "----interstitial:onError-----");
                    callback.invokeAndKeepAlive("interstitial:onError");
                }

                @Override
                public void onClose() {
                    Log.i(TAG, "----interstitial:onClose-----");
                    callback.invokeAndKeepAlive("interstitial:onClose");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "----interstitial Exception-----:" + e.toString());
        }
    }
}

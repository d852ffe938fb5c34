/*
 * Callbacks for a reward video ad, adding reward and video completion to the usual click, close,
 * error and load events.
 */
package com.calsator.libs.open;

/**
 * 激励视频广告回调
 */
public interface QYRewardVideoListener {
    void onAdClick();

    void onAdClose();

    void onAdError(int code, String msg);

    void onAdReady();

    void onAdReward();

    void onAdSuccess();

    void onAdVideoCompletion();
}

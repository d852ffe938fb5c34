/*
 * Wraps RewardVideoLoader for one slot: the constructor builds the loader, loadAd passes it the
 * listener, and showAd asks it to play.
 */
package com.calsator.libs.open;

import android.app.Activity;

import com.calsator.libs.ad.loader.RewardVideoLoader;
import com.calsator.libs.utils.ScreenOrientation;

/**
 * 激励视频广告：loadAd加载，onAdSuccess后showAd播放
 */
public class QYRewardVideoAd {
    private final RewardVideoLoader loader;
    private final QYRewardVideoListener listener;

    public QYRewardVideoAd(Activity activity, String slotId, QYRewardVideoListener listener) {
        this.listener = listener;
        // 不改动广告数据，方向跟随设备
        this.loader = new RewardVideoLoader(activity, slotId, "", ScreenOrientation.UNDEFINED);
    }

    public void loadAd() {
        // The listener is given to the loader only here, so it is not attached until loadAd runs.
        loader.load(listener);
    }

    public void showAd() {
        loader.show();
    }
}

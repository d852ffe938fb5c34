/*
 * Wraps an MQYRewardVideoAd behind the shared reward video adapter type. The constructor keeps the
 * placement id and screen orientation and then builds the wrapped ad with both. An inner listener
 * relays click, close, error, ready, success, reward and video completion events through the base
 * class notify methods. Load, show and destroy behave as in the interstitial adapter: destroy
 * clears the reference, after which show is silent and load reports an error.
 */
package com.calsator.libs.ad.adapter;

import android.content.Context;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.error.AdError;
import com.calsator.libs.open.QYRewardVideoListener;
import com.calsator.libs.opens.MQYRewardVideoAd;
import com.calsator.libs.utils.ScreenOrientation;

public class RewardVideoAdapter extends com.calsator.libs.adapter.RewardVideoAdapter {
    private MQYRewardVideoAd rewardVideoAd;
    private String placementId;
    private ScreenOrientation orientation;

    public RewardVideoAdapter(Context context, AppInfo config, QYRewardVideoListener listener, String placementId, ScreenOrientation orientation) {
        super(context, config, listener);
        this.placementId = placementId;
        this.orientation = orientation;
        // createAd reads placementId and orientation, so both are assigned before it runs.
        createAd();
    }

    public void createAd() {
        rewardVideoAd = new MQYRewardVideoAd(context, config.platformId, config.platformKey, new QYRewardVideoListener() {
            @Override
            public void onAdClick() {
                notifyClick();
            }

            @Override
            public void onAdClose() {
                notifyClose();
            }

            @Override
            public void onAdError(int code, String message) {
                notifyError(code, message);
            }

            @Override
            public void onAdReady() {
                notifyReady();
            }

            // Reward and video completion are separate callbacks; each is passed on independently
            // through notifyReward and notifyVideoCompletion, and this code imposes no order
            // between them.
            @Override
            public void onAdReward() {
                notifyReward();
            }

            @Override
            public void onAdSuccess() {
                notifySuccess();
            }

            @Override
            public void onAdVideoCompletion() {
                notifyVideoCompletion();
            }
        }, placementId, orientation);
    }

    /**
     * load() starts loadAd. If the wrapped ad is missing, it reports error code 10010.
     */
    @Override
    public void load() {
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAd();
        } else {
            AdError loadError = AdError.fromCode(10010);
            notifyError(loadError.getCode(), loadError.getMessage());
        }
    }

    /**
     * show() calls showAd to display the loaded video.
     */
    @Override
    public void show() {
        // Like load, it checks the reference because destroy sets it to null.
        if(rewardVideoAd != null) {
            rewardVideoAd.showAd();
        }
    }

    /**
     * destroy() drops the wrapped ad; a later load reports 10010.
     */
    @Override
    public void destroy() {
        rewardVideoAd = null;
    }
}

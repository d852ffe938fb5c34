/*
 * Adapts the Sigmob SDK to the shared AdPlatform contract through a lazily created singleton. init
 * starts the SDK with the app id and key, after which the show methods pick a unit id from the
 * AdUnitIds lists and forward SDK callbacks to the caller's listener. Each show method first
 * checks its id list and reports error 18006 when that list is null or empty. Load failures share
 * one routing rule: online, a restart listener is preferred; offline, ErrorCodeMapper maps the
 * SDK's error code to REPORT or RESTART. Rewarded videos go through the SDK's shared instance and
 * report the reward from the close info.
 */
package app.ad.sigmob;

import app.sdk.core.base.AdConfig;
import app.sdk.core.base.AdPlatform;
import app.sdk.core.base.ErrorCodeMapper;
import app.sdk.core.config.AdConfigs;
import app.sdk.core.util.AdLogger;
import app.sdk.core.util.AdUtils;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.garbefen.topflowengine.entity.ErrorMessage;
import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IReStartListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

public class SigMobAd extends AdPlatform {

    /**
     * volatile makes the fully constructed object visible to threads that read the field outside
     * the lock in getInstance.
     */
    public volatile static SigMobAd instance;

    /**
     * Double-checked locking: the unlocked check avoids synchronization after creation, and the
     * check inside the lock stops two racing threads from each creating an instance.
     */
    public static SigMobAd getInstance() {
        if (instance == null) {
            synchronized (SigMobAd.class) {
                if (instance == null) {
                    instance = new SigMobAd();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, AdConfigs.AdConfigBean configBean, boolean isShowConfirmDialog) {
        // The base setup runs before the SDK starts; sigmobInitialized is set only once
        // startWithOptions has returned.
        super.init(context, configBean, isShowConfirmDialog);
        WindAds.sharedAds().startWithOptions(context, new WindAdOptions(configBean.appId, configBean.appKey));
        AdConfig.sigmobInitialized = true;
    }

    /**
     * Shows a splash ad in container; a null or empty splash id list ends with error 18006 and no
     * request is made.
     */
    public void showSplash(final Activity activity, final FrameLayout container, final IFullListener fullListener, final IReStartListener reStartListener) {
        AdLogger.log("SigMob Full Start");
        if (AdUnitIds.splashIds == null || AdUnitIds.splashIds.size() == 0) {
            if (fullListener != null) {
                fullListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }

        //配置请求内容
        WindSplashAdRequest splashAdRequest = new WindSplashAdRequest(AdUtils.pickOne(AdUnitIds.splashIds), "", null);
        // The request is fully configured before WindSplashAD is constructed with it; no separate
        // load or show call is made in this method.
        splashAdRequest.setDisableAutoHideAd(true);
        splashAdRequest.setFetchDelay(5);
        splashAdRequest.setAppTitle("");
        splashAdRequest.setAppDesc("");
        //加载
        new WindSplashAD(activity, container,
                splashAdRequest, new WindSplashADListener() {
            @Override
            public void onSplashClosed() {
                AdLogger.log("SigMob Full onSplashClosed");
                if (fullListener != null) {
                    fullListener.onClose();
                }
            }

            public void onSplashAdSuccessPresentScreen() {
                AdLogger.log("SigMob Full onSplashAdSuccessPresentScreen");
                if (fullListener != null) {
                    fullListener.onShow();
                }
            }

            public void onSplashAdFailToPresent(WindAdError windAdError, String placementId) {
                AdLogger.log("SigMob Full onSplashAdFailToPresent:" + windAdError.toString());
                // Online, a restart wins and fullListener sees only the SDK's own error code;
                // offline, that code goes through ErrorCodeMapper instead of a fixed one.
                if (AdUtils.isNetworkOk()) {
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (fullListener != null) {
                        fullListener.onError(new ErrorMessage(windAdError.getErrorCode()));
                    }
                } else {
                    //无网络
                    ErrorMessage message = ErrorCodeMapper.mapError(windAdError.getErrorCode());
                    // REPORT and the RESTART fallback both keep the SDK's code but take the text
                    // from the mapped message; any other mapped result produces no callback.
                    if (message.errorCode == ErrorCodeMapper.REPORT) {
                        if (fullListener != null) {
                            fullListener.onError(new ErrorMessage(windAdError.getErrorCode(), message.errorMessage));
                        }
                    } else if (message.errorCode == ErrorCodeMapper.RESTART) {
                        //重新请求
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (fullListener != null) {
                            fullListener.onError(new ErrorMessage(windAdError.getErrorCode(), message.errorMessage));
                        }
                    }
                }
            }

            @Override
            public void onSplashAdClicked() {
                AdLogger.log("SigMob Full onSplashAdClicked");
                if (fullListener != null) {
                    fullListener.onClick();
                }
            }
        });
    }

    public void showInterstitial(Activity activity, final IInterstitialListener listener, final IReStartListener reStartListener) {
        AdLogger.log("SigMob Interstitial Start");
        if (AdUnitIds.interstitialIds == null || AdUnitIds.interstitialIds.size() == 0) {
            if (listener != null) {
                listener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
    }

    /**
     * Loads and then shows a rewarded video; rewardStr is passed into the request and is also
     * echoed back in onRewardVerify when the video closes.
     */
    public void showRewardVideo(final Activity activity, final String unitId, final int secondPageTime, final String rewardStr, final IRewardVideoListener rewardListener, final IReStartListener reStartListener) {
        AdLogger.log("SigMob RewardVideo Start");
        if (AdUnitIds.rewardIds == null || AdUnitIds.rewardIds.size() == 0) {
            if (rewardListener != null) {
                rewardListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
        // The SDK's shared instance serves every call; each call installs its own listener on it
        // before loading.
        final WindRewardedVideoAd rewardedVideoAd = WindRewardedVideoAd.sharedInstance();
        //配置请求内容
        final WindRewardAdRequest rewardAdRequest =
                new WindRewardAdRequest(AdUtils.pickOne(AdUnitIds.rewardIds), rewardStr, null);
        //设置加载广告
        rewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            @Override
            public void onVideoAdPreLoadSuccess(String placementId) {
                AdLogger.log("SigMob RewardVideo onVideoAdPreLoadSuccess");
            }

            @Override
            public void onVideoAdPreLoadFail(String placementId) {
                AdLogger.log("SigMob RewardVideo onVideoAdPreLoadFail");
                if (rewardListener != null) {
                    // A failed preload reports the fixed code 610003 and bypasses the restart
                    // routing used for load errors.
                    rewardListener.onError(new ErrorMessage(610003, "视频缓存失败"));
                }
            }

            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                AdLogger.log("SigMob RewardVideo onVideoAdLoadSuccess");
                try {
                    // The video is shown only if the SDK reports this placement ready; otherwise
                    // nothing is shown and no listener is called.
                    if (rewardedVideoAd.isReady(rewardAdRequest.getPlacementId())) {
                        rewardedVideoAd.show(activity, rewardAdRequest);
                    }
                } catch (IllegalArgumentException ex) {
                    // An IllegalArgumentException from isReady or show becomes error 10000
                    // carrying the exception's message.
                    ex.printStackTrace();
                    if (rewardListener != null) {
                        rewardListener.onError(new ErrorMessage(10000, ex.getMessage()));
                    }
                }
            }

            @Override
            public void onVideoAdPlayStart(String placementId) {
                AdLogger.log("SigMob RewardVideo onVideoAdPlayStart");
                if (rewardListener != null) {
                    rewardListener.onShow();
                }
            }

            @Override
            public void onVideoAdPlayEnd(String placementId) {
                // The end of playback is only logged; the reward is decided when the video closes.
                AdLogger.log("SigMob RewardVideo onVideoAdPlayEnd");
            }

            @Override
            public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
                AdLogger.log("SigMob RewardVideo onVideoAdPlayError");
                if (rewardListener != null) {
                    // Playback errors go straight to the listener with the SDK's code and message
                    // and never trigger a restart.
                    rewardListener.onError(new ErrorMessage(windAdError.getErrorCode(), windAdError.getMessage()));
                }
            }

            @Override
            public void onVideoAdLoadError(WindAdError windAdError, String placementId) {
                // Same routing as the splash failure: online, restart first, else the raw SDK
                // code; offline, ErrorCodeMapper decides, and a result other than REPORT or
                // RESTART gives no callback.
                AdLogger.log("SigMob RewardVideo onVideoAdLoadError:" + windAdError.toString());
                //失败，错误码
                if (AdUtils.isNetworkOk()) {
                    //有网络
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (rewardListener != null) {
                        rewardListener.onError(new ErrorMessage(windAdError.getErrorCode()));
                    }
                } else {
                    //无网络
                    ErrorMessage message = ErrorCodeMapper.mapError(windAdError.getErrorCode());
                    if (message.errorCode == ErrorCodeMapper.REPORT) {
                        if (rewardListener != null) {
                            rewardListener.onError(new ErrorMessage(windAdError.getErrorCode(), message.errorMessage));
                        }
                    } else if (message.errorCode == ErrorCodeMapper.RESTART) {
                        //重新请求
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (rewardListener != null) {
                            rewardListener.onError(new ErrorMessage(windAdError.getErrorCode(), message.errorMessage));
                        }
                    }
                }
            }

            @Override
            public void onVideoAdClicked(String placementId) {
                AdLogger.log("SigMob RewardVideo onVideoAdClicked");
                if (rewardListener != null) {
                    rewardListener.onClick();
                }
            }

            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
                AdLogger.log("SigMob RewardVideo onVideoAdClosed");
                if (rewardListener != null) {
                    // The reward flag comes from isComplete on the close info and is reported
                    // before onClose, so the caller knows the outcome by the time the close
                    // arrives.
                    rewardListener.onRewardVerify(windRewardInfo.isComplete(), rewardStr);
                    rewardListener.onClose();
                }
            }
        });
        // The listener is installed before loadAd, so the load callbacks of this request reach it.
        rewardedVideoAd.loadAd(activity, rewardAdRequest);
    }

}

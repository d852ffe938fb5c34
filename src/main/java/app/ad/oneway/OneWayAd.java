/*
 * Adapts the Oneway SDK to the shared AdPlatform contract through a lazily created singleton that
 * configures the SDK once in init. After that it shows splash, interstitial and rewarded-video
 * ads, each with a unit id picked from an AdUnitIds list. Every show method builds an SDK ad
 * object with an anonymous listener that turns SDK events into calls on the caller's listener.
 * Load failures follow one pattern: online, a restart through IReStartListener is preferred;
 * offline, ErrorCodeMapper's verdict for code 10000 chooses between reporting and restarting. The
 * interstitialAd and rewardedAd fields hold the most recent ad, which each new call replaces.
 */
package app.ad.oneway;

import app.sdk.core.base.AdConfig;
import app.sdk.core.base.AdPlatform;
import app.sdk.core.base.ErrorCodeMapper;
import app.sdk.core.config.AdConfigs;
import app.sdk.core.util.AdLogger;
import app.sdk.core.util.AdUtils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbefen.topflowengine.R;
import com.garbefen.topflowengine.entity.ErrorMessage;
import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IReStartListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;
import com.garbefen.topflowengine.openapi.life.LifeInterstitial;

import mobi.oneway.export.Ad.OWInterstitialImageAd;
import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.Ad.OWSplashAd;
import mobi.oneway.export.Ad.OnewaySdk;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class OneWayAd extends AdPlatform {


    /**
     * Holds the interstitial of the latest showInterstitial call. That call destroys any previous
     * ad before replacing it, and an SDK error destroys and clears it, so code reading it must
     * expect null.
     */
    public OWInterstitialImageAd interstitialAd = null;
    /**
     * Set to the rewarded ad of the latest showRewardVideo call; loadAd is invoked through this
     * field right after the assignment.
     */
    public OWRewardedAd rewardedAd;


    /**
     * volatile makes the fully constructed object visible to threads that read the field outside
     * the lock in getInstance.
     */
    public volatile static OneWayAd instance;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * objects.
     */
    public static OneWayAd getInstance() {
        if (instance == null) {
            synchronized (OneWayAd.class) {
                if (instance == null) {
                    instance = new OneWayAd();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, AdConfigs.AdConfigBean configBean, boolean isShowConfirmDialog) {
        // The base setup runs first, then the SDK is configured with the app id from the config;
        // the onewayInitialized flag is set only after both steps have returned.
        super.init(context, configBean, isShowConfirmDialog);
        OnewaySdk.configure(context, configBean.appId);
        OnewaySdk.setDebugMode(AdConfig.debugMode);
        AdConfig.onewayInitialized = true;
    }

    /**
     * Shows a splash ad inside container; the SDK calls back into the listener below, which
     * forwards show, finish, error and click events to fullListener.
     */
    public void showSplash(final Activity activity, final FrameLayout container, final IFullListener fullListener, final IReStartListener reStartListener) {
        AdLogger.log("WW full");
        OWSplashAd splashAd = new OWSplashAd(AdUtils.pickOne(AdUnitIds.splashIds));
        splashAd.show(activity, container, new OWSplashAdListener() {
            @Override
            public void onAdShow() {
                AdLogger.log("WW Full onAdShow");
                if (fullListener != null) {
                    ImageView imageView = new ImageView(activity);

                    // A 130 by 130 pixel badge pinned to the bottom-end corner of the container,
                    // drawn over the splash; it is added only when a fullListener exists, just
                    // before onShow is called.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(130, 130);
                    params.gravity = Gravity.BOTTOM | Gravity.END;

                    imageView.setLayoutParams(params);
                    imageView.setImageResource(R.drawable.ad_logo);
                    container.addView(imageView);


                    fullListener.onShow();
                }
            }

            @Override
            public void onAdFinish() {
                AdLogger.log("WW Full onAdFinish");
                if (fullListener != null) {
                    // A finished splash is reported as onSkip whatever way it ended; this listener
                    // never calls onClose.
                    fullListener.onSkip();
                }
            }

            @Override
            public void onAdError(OnewaySdkError onewaySdkError, String msg) {
                AdLogger.log("WW Full onAdError:" + onewaySdkError.toString() + ":" + msg);
                // Online, a restart listener takes priority and fullListener gets error 10000 only
                // when no restart listener was given; offline, the decision comes from
                // ErrorCodeMapper.mapError(10000).
                if (AdUtils.isNetworkOk()) {
                    //有网络
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (fullListener != null) {
                        fullListener.onError(new ErrorMessage(10000));
                    }
                } else {
                    //无网络
                    ErrorMessage message = ErrorCodeMapper.mapError(10000);
                    // REPORT forwards the SDK message under code 10000; RESTART retries like the
                    // online path; any other mapped code ends here with no callback at all.
                    if (message.errorCode == ErrorCodeMapper.REPORT) {
                        if (fullListener != null) {
                            fullListener.onError(new ErrorMessage(10000, msg));
                        }
                    } else if (message.errorCode == ErrorCodeMapper.RESTART) {
                        //重新请求
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (fullListener != null) {
                            fullListener.onError(new ErrorMessage(10000, msg));
                        }
                    }
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.log("WW Full onAdClick");
                if (fullListener != null) {
                    fullListener.onClick();
                }
            }
        });
    }

    /**
     * Loads an interstitial and shows it as soon as it is ready; with a null or empty
     * interstitialIds list the listener gets error 18006 and nothing is loaded.
     */
    public void showInterstitial(final Activity activity, final IInterstitialListener interstitialListener, final IReStartListener reStartListener) {
        AdLogger.log("WW Interstitial start");
        if (AdUnitIds.interstitialIds == null || AdUnitIds.interstitialIds.size() == 0) {
            if (interstitialListener != null) {
                interstitialListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
        // Only one interstitial is kept: an ad still held from an earlier call is destroyed before
        // the new one is built.
        if (interstitialAd != null) {
            interstitialAd.destory();
            interstitialAd = null;
        }
        interstitialAd = new OWInterstitialImageAd(activity, AdUtils.pickOne(AdUnitIds.interstitialIds), new OWInterstitialImageAdListener() {
            @Override
            public void onAdReady() {
                AdLogger.log("WW Interstitial onAdReady");
                // Showing is posted through runOnUiThread so it runs on the activity's UI thread,
                // whatever thread delivered this callback.
                activity.runOnUiThread(() -> showAd(activity));
            }

            @Override
            public void onAdShow(String placementId) {
                AdLogger.log("WW Interstitial onAdShow");
                if (interstitialListener != null) {
                    // The wrapper gets whatever ad the field holds at the moment the show event
                    // fires.
                    interstitialListener.onShow(new LifeInterstitial(interstitialAd));
                }
            }

            @Override
            public void onAdFinish(String placementId, OnewayAdCloseType closeType, String message) {
                // Only logged; closing reaches the caller through onAdClose below.
                AdLogger.log("WW Interstitial onAdFinish");
            }

            @Override
            public void onSdkError(OnewaySdkError onewaySdkError, String msg) {
                AdLogger.log("WW Interstitial onSdkError:" + onewaySdkError.toString() + ":" + msg);
                // The failed ad is destroyed and cleared before any retry, so a restart starts
                // from an empty field and a pending showAd finds null and does nothing.
                if (interstitialAd != null) {
                    interstitialAd.destory();
                    interstitialAd = null;
                }
                if (AdUtils.isNetworkOk()) {//有网络
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (interstitialListener != null) {
                        interstitialListener.onError(new ErrorMessage(10000));
                    }
                } else {
                    //无网络
                    ErrorMessage message = ErrorCodeMapper.mapError(10000);
                    if (message.errorCode == ErrorCodeMapper.REPORT) {
                        if (interstitialListener != null) {
                            interstitialListener.onError(new ErrorMessage(10000, msg));
                        }
                    } else if (message.errorCode == ErrorCodeMapper.RESTART) {
                        //重新请求
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (interstitialListener != null) {
                            interstitialListener.onError(new ErrorMessage(10000, msg));
                        }
                    }
                }
            }

            @Override
            public void onAdClick(String placementId) {
                AdLogger.log("WW Interstitial onAdClick");
                if (interstitialListener != null) {
                    interstitialListener.onClick();
                }
            }

            @Override
            public void onAdClose(String placementId, OnewayAdCloseType closeType) {
                AdLogger.log("WW Interstitial onAdClose");
                if (interstitialListener != null) {
                    interstitialListener.onClose();
                }
            }

            // Reads the field rather than a captured reference, so it shows the ad that is current
            // when it runs and silently skips if an error has cleared it.
            private void showAd(final Activity activity) {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                }
            }
        });
        // Loading starts only after the field is assigned, so callbacks that read interstitialAd
        // find it set.
        interstitialAd.loadAd();
    }

    /**
     * Loads a rewarded video with a unit id from rewardIds and shows it once ready; with a null or
     * empty list the listener gets error 18006 and nothing is loaded.
     */
    public void showRewardVideo(final Activity activity, final String unitId, final int secondPageTime, final String rewardStr, final IRewardVideoListener rewardListener, final IReStartListener reStartListener) {
        AdLogger.log("WW Video start");
        if (AdUnitIds.rewardIds == null || AdUnitIds.rewardIds.size() == 0) {
            if (rewardListener != null) {
                rewardListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }

        // The field is reassigned on every call; the listener shows the ad of its own call.
        final OWRewardedAd[] ad = new OWRewardedAd[1];
        // The same new ad goes into the shared field and into the one-slot array that the listener
        // captured.
        rewardedAd = ad[0] = new OWRewardedAd(activity, AdUtils.pickOne(AdUnitIds.rewardIds), new OWRewardedAdListener() {
            @Override
            public void onAdReady() {
                AdLogger.log("WW Video onAdReady");
                if (ad[0] != null) {
                    // show is called directly on the callback's thread, while only the onShow
                    // notification is posted to the UI thread.
                    ad[0].show(activity);
                }
                activity.runOnUiThread(() -> {
                    if (rewardListener != null) {
                        rewardListener.onShow();
                    }
                });
            }

            @Override
            public void onAdShow(String placementId) {
                AdLogger.log("WW Video onAdShow");
                if (rewardListener != null) {
                    rewardListener.onShow();
                }
            }

            @Override
            public void onAdFinish(String placementId, OnewayAdCloseType closeType, String message) {
                AdLogger.log("WW Video onAdFinish");
                if (rewardListener != null) {
                    // The reward is earned only when the video was watched to its end.
                    rewardListener.onRewardVerify(closeType == OnewayAdCloseType.COMPLETED, rewardStr);
                }
            }

            @Override
            public void onSdkError(OnewaySdkError onewaySdkError, String msg) {
                AdLogger.log("WW Video onSdkError:" + onewaySdkError + ":" + msg);
                // Same routing as the splash error: online, a restart wins over error 10000;
                // offline, mapError(10000) picks REPORT or RESTART, and any other result produces
                // no callback.
                if (AdUtils.isNetworkOk()) {
                    //有网络
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (rewardListener != null) {
                        rewardListener.onError(new ErrorMessage(10000));
                    }
                } else {
                    //无网络
                    ErrorMessage message = ErrorCodeMapper.mapError(10000);
                    if (message.errorCode == ErrorCodeMapper.REPORT) {
                        if (rewardListener != null) {
                            rewardListener.onError(new ErrorMessage(10000, msg));
                        }
                    } else if (message.errorCode == ErrorCodeMapper.RESTART) {
                        //重新请求
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (rewardListener != null) {
                            rewardListener.onError(new ErrorMessage(10000, msg));
                        }
                    }
                }
            }

            @Override
            public void onAdClick(String placementId) {
                AdLogger.log("WW Video onAdClick");
                if (rewardListener != null) {
                    rewardListener.onClick();
                }
            }

            @Override
            public void onAdClose(String placementId, OnewayAdCloseType closeType) {
                AdLogger.log("WW Video onAdClose");
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
            }
        });
        // Loading starts only once the listener and both references are set up; from here
        // onAdReady drives the show.
        rewardedAd.loadAd();
    }

}

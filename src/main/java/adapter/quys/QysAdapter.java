/*
 * Connects one ad SDK to the app's AdPlatform layer. It initialises the SDK, then serves five ad
 * kinds: splash, banner, interstitial, reward video and feed. Each show method first checks the
 * unit-ID list for its kind and then builds an SDK ad on a unit ID picked from that list. Each
 * method wraps the caller's listener in an SDK listener that turns SDK events into listener calls.
 * Errors all pass through one policy: restart if asked, otherwise map the code through
 * ErrorCodeMapper. A single instance comes from getInstance, and the public fields keep the most
 * recent banner, interstitial, reward and native ad.
 */
package adapter.quys;

import app.sdk.core.base.AdConfig;
import app.sdk.core.base.AdPlatform;
import app.sdk.core.base.ErrorCodeMapper;
import app.sdk.core.config.AdConfigs;
import app.sdk.core.util.AdLogger;
import app.sdk.core.util.AdUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.garbefen.topflowengine.entity.ErrorMessage;
import com.garbefen.topflowengine.impl.ad.IBannerListener;
import com.garbefen.topflowengine.impl.ad.IBaseListener;
import com.garbefen.topflowengine.impl.ad.IFeedListener;
import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IReStartListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;
import com.garbefen.topflowengine.openapi.life.LifeBanner;
import com.garbefen.topflowengine.openapi.life.LifeFeed;
import com.garbefen.topflowengine.openapi.life.LifeInterstitial;
import com.calsator.libs.QYSdk;
import com.calsator.libs.open.QYBannerAd;
import com.calsator.libs.open.QYBannerListener;
import com.calsator.libs.open.QYInterstitialAd;
import com.calsator.libs.open.QYInterstitialListener;
import com.calsator.libs.open.QYNativeAd;
import com.calsator.libs.open.QYNativeListener;
import com.calsator.libs.open.QYRewardVideoAd;
import com.calsator.libs.open.QYRewardVideoListener;
import com.calsator.libs.open.QYSplashAd;
import com.calsator.libs.open.QYSplashListener;

import java.util.List;

public class QysAdapter extends AdPlatform {

    //sdk初始化
    @Override
    public void init(Context context, AdConfigs.AdConfigBean configBean, boolean isShowConfirmDialog) {
        // The base class runs first, so any state it sets from the config exists before the SDK
        // starts.
        super.init(context, configBean, isShowConfirmDialog);
        // The SDK takes an Application, so the application context is cast. This holds whatever
        // Context the caller passes.
        QYSdk.init((Application) context.getApplicationContext(), configBean.appId);
        //Android 10 及以上需要设置OAID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The OAID is handed over only on API 29 and up. On older releases AdConfig.oaid is
            // never passed to the SDK.
            QYSdk.setOaid(AdConfig.oaid);
        }
        // The flag is set only after both SDK calls return. If QYSdk.init throws, the flag keeps
        // its earlier value.
        AdConfig.qysInitialized = true;
    }

    /**
     * volatile makes a fully built instance visible to other threads in the double-checked locking
     * below.
     */
    public static volatile QysAdapter instance = null;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from creating two adapters.
     */
    public static QysAdapter getInstance() {
        if (instance == null) {
            synchronized (QysAdapter.class) {
                if (instance == null) {
                    instance = new QysAdapter();
                }
            }
        }
        return instance;
    }

    //全屏广告
    public void showSplash(Activity activity, FrameLayout containerView, final IFullListener fullListener, final IReStartListener reStartListener) {
        AdLogger.log("Qys Full Start");
        List<String> sources = AdUnitIds.fullUnitIds;
        // A null or empty unit-ID list ends the request at once with error 18006. No restart is
        // asked for, and no SDK ad is built.
        if (sources == null || sources.size() == 0) {
            if (fullListener != null) {
                fullListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
        // No reference to the splash ad is kept in a field, and no load call is made here. The
        // listener below is the only link to its outcome.
        new QYSplashAd(activity, containerView, AdUtils.pickOne(AdUnitIds.fullUnitIds), new QYSplashListener() {
            @Override
            public void onAdError(int code, String msg) {
                AdLogger.log("Qys Full onAdError:" + code + ":" + msg);
                //错误码为0时重启，为1时回调错误
                if (AdUtils.isAlwaysRestart()) {
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (fullListener != null) {
                        fullListener.onError(new ErrorMessage(code));
                    }
                } else {
                    // The mapped result is used only for its category and text. The code reported
                    // to the listener is still the SDK's own code, paired with the mapped message.
                    ErrorMessage err = ErrorCodeMapper.mapError(code);
                    // A mapped REPORT is final and goes to the caller. A mapped RESTART asks
                    // for a restart. Any other mapped value reports nothing at all.
                    if (err.errorCode == ErrorCodeMapper.REPORT) {
                        if (fullListener != null) {
                            fullListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    } else if (err.errorCode == ErrorCodeMapper.RESTART) {
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (fullListener != null) {
                            fullListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    }
                }
            }

            @Override
            public void onAdReady() {
                // For splash, the SDK's ready event is what the caller sees as the ad being shown.
                AdLogger.log("Qys Full onAdReady");
                if (fullListener != null) {
                    fullListener.onShow();
                }
            }

            @Override
            public void onAdDismissed() {
                AdLogger.log("Qys Full onAdDismissed");
                if (fullListener != null) {
                    // Dismissal of the splash is reported as a close, which is the caller's cue to
                    // go on past the splash.
                    fullListener.onClose();
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.log("Qys Full onAdClick");
                if (fullListener != null) {
                    fullListener.onClick();
                }
            }
        });
    }

    /**
     * These fields hold the latest ad of each kind. Every show call overwrites its field, and its
     * callbacks use the ad that call made, so a second request does not replace the ad that an
     * earlier listener refers to.
     */
    public QYBannerAd bannerAd;
    public QYInterstitialAd interstitialAd;
    public QYRewardVideoAd rewardVideoAd;
    public QYNativeAd nativeAd;

    //banner广告
    public void showBanner(Activity activity, final FrameLayout containerView, final int width, final IBannerListener bannerListener, final IReStartListener reStartListener) {
        AdLogger.log("Qys Banner Start");
        List<String> sources = AdUnitIds.bannerUnitIds;
        if (sources == null || sources.size() == 0) {
            if (bannerListener != null) {
                bannerListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
        // A one-element array lets the anonymous listener reach the ad built in the same
        // expression. A plain local could not be referenced inside its own initializer.
        final QYBannerAd[] ad = new QYBannerAd[1];
        // The new banner goes both into ad[0], for this request's callbacks, and into the shared
        // field, where it replaces any earlier banner.
        bannerAd = ad[0] = new QYBannerAd(activity, AdUtils.pickOne(AdUnitIds.bannerUnitIds), new QYBannerListener() {
            @Override
            public void onAdError(int code, String msg) {
                // Errors follow the same restart-or-map policy as the splash. Only the banner
                // listener and the wrapper type differ.
                AdLogger.log("Qys Banner onAdError:" + code + "：" + msg);
                if (AdUtils.isAlwaysRestart()) {
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (bannerListener != null) {
                        bannerListener.onError(new ErrorMessage(code));
                    }
                } else {
                    ErrorMessage err = ErrorCodeMapper.mapError(code);
                    if (err.errorCode == ErrorCodeMapper.REPORT) {
                        if (bannerListener != null) {
                            bannerListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    } else if (err.errorCode == ErrorCodeMapper.RESTART) {
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (bannerListener != null) {
                            bannerListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    }
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.log("Qys Banner onAdClick");
                if (bannerListener != null) {
                    bannerListener.onClick();
                }
            }

            @Override
            public void onAdSuccess() {
                AdLogger.log("Qys Banner onAdSuccess");
                // A successful load triggers display right away. The null check covers a callback
                // arriving before ad[0] is filled.
                if (ad[0] != null) {
                    ad[0].showAd();
                }
            }

            @Override
            public void onAdClose() {
                AdLogger.log("Qys Banner onAdClose");
                if (bannerListener != null) {
                    bannerListener.onClose();
                }
            }

            @Override
            public void onAdReady() {
                AdLogger.log("Qys Banner onAdReady");
                if (bannerListener != null) {
                    // The caller gets the banner wrapped in LifeBanner, so it can work on this
                    // exact ad even if a later call has replaced bannerAd.
                    bannerListener.onShow(new LifeBanner(ad[0]));
                }
            }
        }, width);
        // Loading happens after the banner is assigned, so the callbacks above can see it through
        // ad[0].
        bannerAd.loadAd(containerView);
    }

    /**
     * Builds, loads and shows an interstitial without a container. The SDK ad draws itself once
     * showAd is called from onAdSuccess.
     */
    public void showInterstitial(Activity activity, final IInterstitialListener interstitialListener, final IReStartListener reStartListener) {
        AdLogger.log("Qys interstitial Start");
        List<String> sources = AdUnitIds.interstitialUnitIds;
        if (sources == null || sources.size() == 0) {
            if (interstitialListener != null) {
                interstitialListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
        final QYInterstitialAd[] ad = new QYInterstitialAd[1];
        // As with the banner, the array element and the field are set together. The field holds
        // only the most recent interstitial.
        interstitialAd = ad[0] = new QYInterstitialAd(activity, AdUtils.pickOne(AdUnitIds.interstitialUnitIds), new QYInterstitialListener() {
            @Override
            public void onAdError(int code, String msg) {
                AdLogger.log("Qys interstitial onAdError:" + code + ":" + msg);
                if (AdUtils.isAlwaysRestart()) {
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (interstitialListener != null) {
                        interstitialListener.onError(new ErrorMessage(code));
                    }
                } else {
                    ErrorMessage err = ErrorCodeMapper.mapError(code);
                    if (err.errorCode == ErrorCodeMapper.REPORT) {
                        if (interstitialListener != null) {
                            interstitialListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    } else if (err.errorCode == ErrorCodeMapper.RESTART) {
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (interstitialListener != null) {
                            interstitialListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    }
                }
            }

            @Override
            public void onAdReady() {
                AdLogger.log("Qys interstitial onAdReady");
                if (interstitialListener != null) {
                    // The interstitial handed to the caller is this call's ad[0], not the shared
                    // field.
                    interstitialListener.onShow(new LifeInterstitial(ad[0]));
                }
            }

            @Override
            public void onAdSuccess() {
                AdLogger.log("Qys interstitial onAdSuccess");
                // Display starts on load success, so the caller never calls showAd itself.
                if (ad[0] != null) {
                    ad[0].showAd();
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.log("Qys interstitial onAdClick");
                if (interstitialListener != null) {
                    interstitialListener.onClick();
                }
            }

            @Override
            public void onAdClose() {
                AdLogger.log("Qys interstitial onAdClose");
                if (interstitialListener != null) {
                    interstitialListener.onClose();
                }
            }
        });
        // Loading runs through the field, which at this point still refers to the ad just built,
        // since the assignment happened on the line above.
        interstitialAd.loadAd();
    }

    public void showRewardVideo(Activity activity, final String unitId, final int secondPageTime, final String rewardStr, final IRewardVideoListener rewardListener, final IReStartListener reStartListener) {
        AdLogger.log("Qys rewardVideo Start");
        // Only the reward-video unit list is consulted. The unit is chosen by AdUtils.pickOne from
        // that list.
        List<String> sources = AdUnitIds.rewardVideoUnitIds;
        if (sources == null || sources.size() == 0) {
            if (rewardListener != null) {
                rewardListener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
        final QYRewardVideoAd[] ad = new QYRewardVideoAd[1];
        // The reward ad is kept in rewardVideoAd and in ad[0]. Callbacks always use ad[0], so they
        // stay tied to this request.
        rewardVideoAd = ad[0] = new QYRewardVideoAd(activity, AdUtils.pickOne(AdUnitIds.rewardVideoUnitIds), new QYRewardVideoListener() {
            @Override
            public void onAdError(int code, String msg) {
                AdLogger.log("Qys rewardVideo onAdError:" + code + ":" + msg);
                if (AdUtils.isAlwaysRestart()) {
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (rewardListener != null) {
                        rewardListener.onError(new ErrorMessage(code));
                    }
                } else {
                    ErrorMessage err = ErrorCodeMapper.mapError(code);
                    if (err.errorCode == ErrorCodeMapper.REPORT) {
                        if (rewardListener != null) {
                            rewardListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    } else if (err.errorCode == ErrorCodeMapper.RESTART) {
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (rewardListener != null) {
                            rewardListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    }
                }
            }

            @Override
            public void onAdReady() {
                AdLogger.log("Qys rewardVideo onAdReady");
                if (rewardListener != null) {
                    // Reward videos report onShow with no wrapper object, unlike banner,
                    // interstitial and feed.
                    rewardListener.onShow();
                }
            }

            @Override
            public void onAdSuccess() {
                AdLogger.log("Qys rewardVideo onAdSuccess");
                // Playback starts as soon as loading succeeds.
                if (ad[0] != null) {
                    ad[0].showAd();
                }
            }

            @Override
            public void onAdReward() {
                AdLogger.log("Qys rewardVideo onAdReward");
                if (rewardListener != null) {
                    // The reward is always reported as verified. The rewardStr given to
                    // showRewardVideo is passed back unchanged, so the caller can match this
                    // reward to its request.
                    rewardListener.onRewardVerify(true, rewardStr);
                }
            }

            @Override
            public void onAdVideoCompletion() {
                // Completion is only logged. The reward itself reaches the caller through
                // onAdReward.
                AdLogger.log("Qys rewardVideo onAdVideoCompletion");
            }

            @Override
            public void onAdClick() {
                AdLogger.log("Qys rewardVideo onAdClick");
                if (rewardListener != null) {
                    rewardListener.onClick();
                }
            }

            @Override
            public void onAdClose() {
                AdLogger.log("Qys rewardVideo onAdClose");
                if (rewardListener != null) {
                    // Closing is forwarded whether or not a reward was reported first.
                    rewardListener.onClose();
                }
            }
        });
        rewardVideoAd.loadAd();
    }

    public void showFeed(Activity activity, final FrameLayout containerView, int width, int height, final IFeedListener feedListener, final IReStartListener reStartListener) {
        AdLogger.log("Qys feed start");
        List<String> sources = AdUnitIds.feedUnitIds;
        // An empty feed list gives error 18006 with a different message from the other kinds, but
        // still returns without a restart.
        if (sources == null || sources.size() == 0) {
            if (feedListener != null) {
                feedListener.onError(new ErrorMessage(18006, "暂不支持广告位"));
            }
            return;
        }
        final QYNativeAd[] ad = new QYNativeAd[1];
        // The native ad is kept in nativeAd and ad[0]. The container passed in here is used both
        // for loading and for rendering below.
        nativeAd = ad[0] = new QYNativeAd(activity, AdUtils.pickOne(AdUnitIds.feedUnitIds), new QYNativeListener() {
            @Override
            public void onAdError(int code, String msg) {
                AdLogger.log("Qys feed onAdError：" + code + ":" + msg);
                if (AdUtils.isAlwaysRestart()) {
                    if (reStartListener != null) {
                        reStartListener.onReStart();
                    } else if (feedListener != null) {
                        feedListener.onError(new ErrorMessage(code));
                    }
                } else {
                    // Load errors use the shared restart-or-map policy. Render failures, handled
                    // in onRenderFail, do not.
                    ErrorMessage err = ErrorCodeMapper.mapError(code);
                    if (err.errorCode == ErrorCodeMapper.REPORT) {
                        if (feedListener != null) {
                            feedListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    } else if (err.errorCode == ErrorCodeMapper.RESTART) {
                        if (reStartListener != null) {
                            reStartListener.onReStart();
                        } else if (feedListener != null) {
                            feedListener.onError(new ErrorMessage(code, err.errorMessage));
                        }
                    }
                }
            }

            @Override
            public void onAdSuccess() {
                AdLogger.log("Qys feed onAdSuccess");
                if (ad[0] != null) {
                    // Load success triggers showAd, which goes on to produce a render success or a
                    // render failure.
                    ad[0].showAd();
                }
            }

            @Override
            public void onRenderFail(int code, String msg) {
                // A render failure goes straight to the caller with the SDK's code and message.
                // There is no mapping and no restart, even in always-restart mode.
                AdLogger.log("Qys feed onRenderFail：" + code + ":" + msg);
                if (feedListener != null) {
                    feedListener.onError(new ErrorMessage(code, msg));
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                AdLogger.log("Qys feed onRenderSuccess");
                //将广告View添加到容器中
                if (containerView != null) {
                    // The container is cleared before the new view is added, so a second render
                    // replaces the old ad instead of stacking on it.
                    containerView.removeAllViews();
                    containerView.addView(view);
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.log("Qys feed onAdClick");
                if (feedListener != null) {
                    feedListener.onClick();
                }
            }

            @Override
            public void onAdClose() {
                AdLogger.log("Qys feed onAdClose");
                if (feedListener != null) {
                    feedListener.onClose();
                }
                // The caller is told first, and then the ad view is removed, which leaves the
                // container empty. A null container is skipped.
                if (containerView != null) {
                    containerView.removeAllViews();
                }
            }

            @Override
            public void onAdReady() {
                AdLogger.log("Qys feed onAdReady");
                if (feedListener != null) {
                    // The feed handed to the caller is this request's native ad, wrapped in
                    // LifeFeed.
                    feedListener.onShow(new LifeFeed(ad[0]));
                }
            }
        });
        // loadAd gets the same container that onRenderSuccess fills.
        nativeAd.loadAd(containerView);
    }
}

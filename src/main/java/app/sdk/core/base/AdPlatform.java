package app.sdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import app.sdk.core.config.AdConfigs;

import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IReStartListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;

/**
 * The base of every platform adapter. TopFlowSDK initialises each platform of the engine config
 * through init and shows the ad kinds through the methods below; a restart listener, when given,
 * is called instead of reporting an error, so the engine can move to the next platform.
 */
public abstract class AdPlatform {

    /** This platform's entry of the engine config, kept by init. */
    public AdConfigs.AdConfigBean configBean;

    /**
     * Only the application context is kept, so the static field never holds an Activity.
     * AdUtils.isNetworkOk returns false until this has run.
     */
    public void init(Context context, AdConfigs.AdConfigBean configBean, boolean isShowConfirmDialog) {
        this.configBean = configBean;
        AdConfig.context = context.getApplicationContext();
    }

    /**
     * reStartListener may be null. Then errors go to the ad listener and the engine does not move
     * on.
     */
    public abstract void showSplash(Activity activity, FrameLayout container, IFullListener fullListener, IReStartListener reStartListener);

    public abstract void showInterstitial(Activity activity, IInterstitialListener interstitialListener, IReStartListener reStartListener);

    /**
     * unitId, secondPageTime and rewardStr come from the caller as given;
     * TopFlowUniModule.rewardVideo passes "unit", 5, "coins" in Example.
     */
    public abstract void showRewardVideo(Activity activity, String unitId, int secondPageTime, String rewardStr, IRewardVideoListener rewardListener, IReStartListener reStartListener);
}

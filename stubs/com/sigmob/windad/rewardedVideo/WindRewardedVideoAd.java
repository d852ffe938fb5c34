/*
 * Stand-in for the shared rewarded video ad of the ad network SDK that app.ad.sigmob drives (outside code, not rebuilt here):
 * loadAd makes a known placement ready, show plays it in a dialog (there is no video here: a shown
 * ad counts as watched to its end), and the dialog's close control ends it with its reward. An
 * unknown placement fails at loadAd (see WindAds); show of a placement that is not ready throws
 * IllegalArgumentException. Events go to the listener set last.
 */
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.app.Dialog;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {

    private static final WindRewardedVideoAd ad = new WindRewardedVideoAd();
    private final Set<String> ready = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return ad;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public void loadAd(Activity activity, WindRewardAdRequest request) {
        String placementId = request.getPlacementId();
        if (!WindAds.sharedAds().knows(placementId)) {
            listener.onVideoAdLoadError(WindAdError.UNKNOWN_PLACEMENT, placementId);
            return;
        }
        ready.add(placementId);
        listener.onVideoAdLoadSuccess(placementId);
    }

    public void show(Activity activity, WindRewardAdRequest request) {
        final String placementId = request.getPlacementId();
        if (!ready.remove(placementId)) {
            throw new IllegalArgumentException("placement not ready: " + placementId);
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(WindAds.adView(activity, placementId, v -> listener.onVideoAdClicked(placementId), v -> {
            dialog.dismiss();
            listener.onVideoAdPlayEnd(placementId);
            listener.onVideoAdClosed(new WindRewardInfo(true), placementId);
        }));
        dialog.show();
        listener.onVideoAdPlayStart(placementId);
    }
}

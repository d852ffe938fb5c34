/*
 * Stand-in for the splash ad of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here): show puts the
 * placement's ad into the container; its close control takes it out and finishes the splash. An
 * unknown placement fails (see OnewaySdk).
 */
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.enums.OnewaySdkError;

public class OWSplashAd {

    private final String placementId;

    public OWSplashAd(String placementId) {
        this.placementId = placementId;
    }

    public void show(Activity activity, final ViewGroup container, final OWSplashAdListener listener) {
        if (!OnewaySdk.isKnown(placementId)) {
            listener.onAdError(OnewaySdkError.UNKNOWN_PLACEMENT, "unknown placement " + placementId);
            return;
        }
        container.addView(OnewaySdk.adView(activity, placementId, v -> listener.onAdClick(), v -> {
            container.removeView((View) v.getParent());
            listener.onAdFinish();
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
    }
}

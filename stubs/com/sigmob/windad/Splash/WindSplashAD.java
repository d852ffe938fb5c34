/*
 * Stand-in for the splash ad of the ad network SDK that app.ad.sigmob drives (outside code, not rebuilt here): made with its request, it
 * puts the placement's ad into the container at once; the close control takes it out and closes
 * the splash. An unknown placement fails to present (see WindAds).
 */
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

public class WindSplashAD {

    public WindSplashAD(Activity activity, final ViewGroup container, WindSplashAdRequest request, final WindSplashADListener listener) {
        if (!WindAds.sharedAds().knows(request.placementId)) {
            listener.onSplashAdFailToPresent(WindAdError.UNKNOWN_PLACEMENT, request.placementId);
            return;
        }
        container.addView(WindAds.adView(activity, request.placementId, v -> listener.onSplashAdClicked(), v -> {
            container.removeView((View) v.getParent());
            listener.onSplashClosed();
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashAdSuccessPresentScreen();
    }
}

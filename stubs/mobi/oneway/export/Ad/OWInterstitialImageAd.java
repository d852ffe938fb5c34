/*
 * Stand-in for the interstitial image ad of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here):
 * loadAd makes a known placement ready, show opens its ad in a dialog, and the dialog's close
 * control finishes and closes it. An unknown placement fails at loadAd (see OnewaySdk); a show
 * before the ad is ready does nothing.
 */
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.app.Dialog;

import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class OWInterstitialImageAd {

    private final String placementId;
    private final OWInterstitialImageAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public OWInterstitialImageAd(Activity activity, String placementId, OWInterstitialImageAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        if (!OnewaySdk.isKnown(placementId)) {
            listener.onSdkError(OnewaySdkError.UNKNOWN_PLACEMENT, "unknown placement " + placementId);
            return;
        }
        ready = true;
        listener.onAdReady();
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(OnewaySdk.adView(activity, placementId, v -> listener.onAdClick(placementId), v -> {
            dialog.dismiss();
            listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, "");
            listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED);
        }));
        dialog.show();
        listener.onAdShow(placementId);
    }

    /** Takes the ad down without reporting anything; it can't be shown again. */
    public void destory() {
        ready = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

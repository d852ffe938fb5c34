/*
 * Stand-in for the rewarded ad of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here):
 * loadAd makes a known placement ready, show opens its ad in a dialog, and the dialog's close
 * control finishes and closes it. An unknown placement fails at loadAd (see OnewaySdk); a show
 * before the ad is ready does nothing. There is no video here: the ad plays for 15 s; closed
 * before that it finishes SKIPPED, else COMPLETED.
 */
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class OWRewardedAd {

    /** How long the ad plays, in ms. */
    private static final long DURATION = 15000;

    private final String placementId;
    private final OWRewardedAdListener listener;
    private boolean ready;

    public OWRewardedAd(Activity activity, String placementId, OWRewardedAdListener listener) {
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
        final Dialog dialog = new Dialog(activity);
        final long start = SystemClock.uptimeMillis();
        dialog.setCancelable(false);
        dialog.setContentView(OnewaySdk.adView(activity, placementId, v -> listener.onAdClick(placementId), v -> {
            dialog.dismiss();
            OnewayAdCloseType type = SystemClock.uptimeMillis() - start < DURATION ? OnewayAdCloseType.SKIPPED : OnewayAdCloseType.COMPLETED;
            listener.onAdFinish(placementId, type, "");
            listener.onAdClose(placementId, type);
        }));
        dialog.show();
        listener.onAdShow(placementId);
    }
}

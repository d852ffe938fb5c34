/* Stand-in for the rewarded ad listener of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here). */
package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public interface OWRewardedAdListener {
    void onAdReady();

    void onAdShow(String placementId);

    void onAdFinish(String placementId, OnewayAdCloseType closeType, String message);

    void onSdkError(OnewaySdkError error, String message);

    void onAdClick(String placementId);

    void onAdClose(String placementId, OnewayAdCloseType closeType);
}

/* Stand-in for the splash listener of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here). */
package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewaySdkError;

public interface OWSplashAdListener {
    void onAdShow();

    void onAdFinish();

    void onAdError(OnewaySdkError error, String message);

    void onAdClick();
}

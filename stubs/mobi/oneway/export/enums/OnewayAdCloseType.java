/* Stand-in for the close type of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here). */
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    /** The ad was shown to its end (the stand-in's interstitials always close so). */
    COMPLETED,
    /** The ad was closed before its end. */
    SKIPPED
}

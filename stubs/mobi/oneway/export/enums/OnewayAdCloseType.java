/* Stand-in for the close type of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here). */
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    /** The ad was shown to its end (the stand-in's ads have no video, so every close is one). */
    COMPLETED
}

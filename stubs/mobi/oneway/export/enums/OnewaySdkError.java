/* Stand-in for the error type of the ad network SDK that app.ad.oneway drives (outside code, not rebuilt here). */
package mobi.oneway.export.enums;

public enum OnewaySdkError {
    /** The placement is not registered for the configured app. */
    UNKNOWN_PLACEMENT
}

/* Stand-in for the error type of the ad network SDK that app.ad.sigmob drives (outside code, not rebuilt here). */
package com.sigmob.windad;

public enum WindAdError {
    /** The placement is not registered for the started app. */
    UNKNOWN_PLACEMENT(600001, "unknown placement");

    private final int errorCode;
    private final String message;

    WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorCode + " " + message;
    }
}

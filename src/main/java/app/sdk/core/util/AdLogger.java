/*
 * Writes engine messages to Android's log at info level under one fixed tag.
 */
package app.sdk.core.util;

import android.util.Log;

/**
 * The engine's log.
 */
public class AdLogger {

    private static final String TAG = "TopFlowSDK";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}

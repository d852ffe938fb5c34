package app.sdk.core.base;

import android.content.Context;

/**
 * Global settings and state of the engine, shared by every platform adapter. The host sets oaid,
 * debugMode and alwaysRestart before TopFlowSDK.init; each adapter raises its initialized flag once
 * its SDK has been set up.
 */
public class AdConfig {

    /** The device's OAID, handed to the quys SDK on Android 10 and up. */
    public static String oaid;
    /** Debug mode for the networks that have one. */
    public static boolean debugMode;
    /** When true, every quys error restarts on the next platform without going through ErrorCodeMapper. */
    public static boolean alwaysRestart;
    /** The application context, kept by AdPlatform.init for the network check. */
    public static Context context;

    /**
     * Each flag is false until its adapter has set up its SDK. Nothing here resets one to false.
     */
    public static boolean qysInitialized;
    public static boolean onewayInitialized;
    public static boolean sigmobInitialized;
}

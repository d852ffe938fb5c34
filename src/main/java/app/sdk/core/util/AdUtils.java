package app.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.sdk.core.base.AdConfig;

import java.util.List;
import java.util.Random;

/**
 * Helpers shared by the platform adapters.
 */
public class AdUtils {

    private static final Random RANDOM = new Random();

    /** One unit id of the list, chosen at random so requests spread over the units; null for no units. */
    public static String pickOne(List<String> unitIds) {
        if (unitIds == null || unitIds.isEmpty()) {
            return null;
        }
        // nextInt(size) is in 0..size-1, so with three ids each is picked a third of the time.
        return unitIds.get(RANDOM.nextInt(unitIds.size()));
    }

    /** The host's AdConfig.alwaysRestart setting. */
    public static boolean isAlwaysRestart() {
        return AdConfig.alwaysRestart;
    }

    /** Whether the device has a connected network (false before any platform was initialised). */
    public static boolean isNetworkOk() {
        if (AdConfig.context == null) {
            return false;
        }
        // A missing service or no active network both end as false.
        ConnectivityManager manager = (ConnectivityManager) AdConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        return info != null && info.isConnected();
    }
}

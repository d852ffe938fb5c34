package app.ad.sigmob;

import java.util.List;

/**
 * The placement ids of each ad kind on this package's network, filled by TopFlowSDK.init from the engine config.
 */
public class AdUnitIds {
    /**
     * Each list is null until TopFlowSDK.init assigns it.
     */
    public static List<String> splashIds;
    public static List<String> interstitialIds;
    public static List<String> rewardIds;
}

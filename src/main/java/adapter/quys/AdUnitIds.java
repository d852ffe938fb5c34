package adapter.quys;

import java.util.List;

/**
 * The quys unit ids of each ad kind, filled by TopFlowSDK.init from the engine config.
 */
public class AdUnitIds {
    /**
     * Each list is null until TopFlowSDK.init assigns it.
     */
    public static List<String> fullUnitIds;
    public static List<String> bannerUnitIds;
    public static List<String> interstitialUnitIds;
    public static List<String> rewardVideoUnitIds;
    public static List<String> feedUnitIds;
}

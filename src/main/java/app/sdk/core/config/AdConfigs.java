package app.sdk.core.config;

import java.util.List;
import java.util.Map;

/**
 * The engine config that TopFlowSDK fetches for an app: one AdConfigBean per platform.
 */
public class AdConfigs {

    /** One platform's entry: its name, the app's id and key on that network, and unit ids per ad kind. */
    public static class AdConfigBean {
        public String name;
        public String appId;
        public String appKey;
        /** Ad kind ("full", "interstitial", "rewardVideo", "banner", "feed") to unit ids. */
        public Map<String, List<String>> unitIds;
    }
}

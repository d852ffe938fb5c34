/* Stand-in for the start options of the ad network SDK that app.ad.sigmob drives (outside code, not rebuilt here): the app's id and key on the network. */
package com.sigmob.windad;

public class WindAdOptions {

    final String appId;
    final String appKey;

    public WindAdOptions(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}

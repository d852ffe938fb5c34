/* Stand-in for the reward info of the ad network SDK that app.ad.sigmob drives (outside code, not rebuilt here): whether the video was watched to its end. */
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {

    private final boolean complete;

    WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}

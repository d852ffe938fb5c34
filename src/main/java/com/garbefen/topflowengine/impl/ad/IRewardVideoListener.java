package com.garbefen.topflowengine.impl.ad;

/** Rewarded video events; onRewardVerify gives the reward and the args the request was made with. */
public interface IRewardVideoListener extends IBaseListener {
    void onShow();

    /**
     * args is the rewardStr given to TopFlowSDK.rewardVideo; the quys test gets "coins".
     */
    void onRewardVerify(boolean rewardVerify, String args);
}

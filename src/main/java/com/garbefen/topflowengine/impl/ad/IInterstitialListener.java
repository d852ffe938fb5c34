package com.garbefen.topflowengine.impl.ad;

import com.garbefen.topflowengine.openapi.life.LifeInterstitial;

/** Interstitial ad events; onShow hands over the shown ad. */
public interface IInterstitialListener extends IBaseListener {
    void onShow(LifeInterstitial interstitial);
}

package com.garbefen.topflowengine.openapi.life;

/**
 * A shown interstitial ad as the engine hands it to the caller: the network's own ad object, kept with
 * its lifecycle. Any network's ad object is taken.
 */
public class LifeInterstitial {

    private final Object ad;

    /**
     * Stored as given; null is accepted.
     */
    public LifeInterstitial(Object ad) {
        this.ad = ad;
    }
}

package com.garbefen.topflowengine.impl.ad;

/** Called by an adapter instead of reporting an error: the engine tries the next platform. */
public interface IReStartListener {
    /**
     * The last platform with units of the kind gets null instead, so it reports its error itself.
     */
    void onReStart();
}

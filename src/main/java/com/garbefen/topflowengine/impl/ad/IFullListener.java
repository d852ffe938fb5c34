/*
 * The extra events a full-screen ad reports besides click, close and error.
 */
package com.garbefen.topflowengine.impl.ad;

/** Full-screen (splash) ad events. */
public interface IFullListener extends IBaseListener {
    void onShow();

    void onTimeOver();

    void onTimeout();

    void onSkip();
}

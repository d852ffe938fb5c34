package com.garbefen.topflowengine.impl.ad;

import com.garbefen.topflowengine.openapi.life.LifeBanner;

/** Banner ad events; onShow hands over the shown ad. */
public interface IBannerListener extends IBaseListener {
    /**
     * The quys test gets a non-null banner here.
     */
    void onShow(LifeBanner banner);
}

package com.garbefen.topflowengine.impl.ad;

import com.garbefen.topflowengine.openapi.life.LifeFeed;

/** Feed ad events; onShow hands over the shown ad. */
public interface IFeedListener extends IBaseListener {
    void onShow(LifeFeed feed);
}

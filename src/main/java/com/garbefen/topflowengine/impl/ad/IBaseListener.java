package com.garbefen.topflowengine.impl.ad;

import com.garbefen.topflowengine.entity.ErrorMessage;

/** The events every ad kind reports. */
public interface IBaseListener {
    void onClick();

    void onClose();

    /**
     * TopFlowSDK sends code 18006 here when no platform has units of the ad's kind.
     */
    void onError(ErrorMessage msg);
}

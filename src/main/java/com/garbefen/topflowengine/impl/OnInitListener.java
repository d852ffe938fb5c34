/*
 * The callback pair TopFlowSDK.init answers on the main thread, once.
 */
package com.garbefen.topflowengine.impl;

import com.garbefen.topflowengine.entity.ErrorMessage;

/** The answer to TopFlowSDK.init. */
public interface OnInitListener {
    void onSuccess();

    void onFail(ErrorMessage msg);
}

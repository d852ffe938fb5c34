package com.garbefen.topflowengine.openapi.view;

import android.content.Context;
import android.widget.FrameLayout;

import io.dcloud.feature.uniapp.common.UniComponent;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * A page component that is a plain FrameLayout, handed to TopFlowUniModule.full as the container
 * of the full-screen ad.
 */
public class UniFrameLayout extends UniComponent<FrameLayout> {

    public UniFrameLayout(UniSDKInstance instance) {
        super(instance);
    }

    /**
     * Each component gets a new, empty FrameLayout built with the page's context.
     */
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return new FrameLayout(context);
    }
}

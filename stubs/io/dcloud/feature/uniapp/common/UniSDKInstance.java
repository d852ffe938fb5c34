/*
 * Stand-in for the mini-app host's page instance (host framework, not rebuilt here): the context
 * the page runs in.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

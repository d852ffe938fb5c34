/*
 * Stand-in for the mini-app host's component base class (host framework, not rebuilt here): a
 * component of a page, shown through the Android view it creates on first use.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.view.View;

public abstract class UniComponent<T extends View> {

    private final UniSDKInstance instance;
    private T hostView;

    public UniComponent(UniSDKInstance instance) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(instance.getContext());
        }
        return hostView;
    }
}

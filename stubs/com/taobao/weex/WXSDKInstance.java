/*
 * Stand-in for the page host's page instance (host framework, not rebuilt here): the context the
 * page runs in and the URL its script bundle was loaded from.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context context;
    private final String bundleUrl;

    public WXSDKInstance(Context context, String bundleUrl) {
        this.context = context;
        this.bundleUrl = bundleUrl;
    }

    public Context getContext() {
        return context;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }
}

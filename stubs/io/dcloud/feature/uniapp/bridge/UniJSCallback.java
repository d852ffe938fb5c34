/*
 * Stand-in for the mini-app host's script callback (host framework, not rebuilt here): invoke hands
 * a result to the page's script function and releases that function, invokeAndKeepAlive keeps it
 * usable for later results.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

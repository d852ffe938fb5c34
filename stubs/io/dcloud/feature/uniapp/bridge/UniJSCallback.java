/* Stand-in for the mini-app host's script callback (host framework, not rebuilt here). */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}

/*
 * Stand-in for the mini-app host's module base class (host framework, not rebuilt here). The host
 * gives a module its page instance in mUniSDKInstance.
 */
package io.dcloud.feature.uniapp.common;

public class UniModule {

    protected UniSDKInstance mUniSDKInstance;
}

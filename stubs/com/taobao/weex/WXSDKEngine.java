/*
 * Stand-in for the page host's engine (host framework, not rebuilt here): only the module base class
 * the project's modules extend. The host gives a module its page instance in mWXSDKInstance.
 */
package com.taobao.weex;

public class WXSDKEngine {

    public abstract static class DestroyableModule {

        protected WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}

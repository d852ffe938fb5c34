/*
 * Stand-in for the page host's script callback (host framework, not rebuilt here): hands a result
 * to the page's script function and keeps that function usable for later results.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invokeAndKeepAlive(Object data);
}

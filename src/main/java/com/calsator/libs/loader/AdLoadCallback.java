/*
 * reqType echoes the AdLoader type constant the request was made with.
 */
package com.calsator.libs.loader;

/**
 * 请求结果，在主线程回调；code -103 为超时
 */
public interface AdLoadCallback {
    void onSuccess(int reqType, String json);

    void onError(int reqType, int code, String msg);
}

/*
 * Success gives the body; NetClient maps the error text "timeout" to -103.
 */
package com.calsator.libs.http;

/**
 * HttpThread的结果，在主线程回调
 */
public interface HttpCallback {
    void onSuccess(String body);

    void onError(String msg);
}

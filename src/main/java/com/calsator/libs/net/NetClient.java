/*
 * Wraps each GET in a RequestConfig and an HttpThread and runs it on SdkManager's pool. Results
 * return through an HttpCallback adapter that adds the caller's reqType and turns error text into
 * a code: "timeout" becomes CODE_TIMEOUT and anything else becomes CODE_FAILED.
 */
package com.calsator.libs.net;

import com.calsator.libs.core.SdkManager;
import com.calsator.libs.http.HttpCallback;
import com.calsator.libs.http.HttpThread;
import com.calsator.libs.http.RequestConfig;
import com.calsator.libs.loader.AdLoadCallback;

/**
 * GET请求，结果在主线程回调
 */
public class NetClient {
    public static final int CODE_FAILED = -102;
    public static final int CODE_TIMEOUT = -103;

    private static final NetClient instance = new NetClient();

    public static NetClient getInstance() {
        return instance;
    }

    /**
     * Uses reqType 0, the same value as AdLoader.TYPE_CONFIG.
     */
    public void request(String url, AdLoadCallback callback) {
        request(0, url, callback);
    }

    /**
     * @param reqType 原样传回给callback
     * @param callback 可为null(只上报不关心结果)
     */
    public void request(final int reqType, String url, final AdLoadCallback callback) {
        RequestConfig config = new RequestConfig();
        config.url = url;
        config.method = "GET";
        // With no callback, HttpThread gets null instead of an adapter, because the adapter would
        // call methods on the null callback.
        SdkManager.getInstance().execute(new HttpThread(config, callback == null ? null : new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                callback.onSuccess(reqType, body);
            }

            @Override
            public void onError(String msg) {
                // Exact match only; a null or differently worded msg becomes CODE_FAILED.
                callback.onError(reqType, "timeout".equals(msg) ? CODE_TIMEOUT : CODE_FAILED, msg);
            }
        }));
    }
}

/*
 * Two outcomes of a click resolution: onResult carries the resolved values, and onFailed carries
 * none.
 */
package com.calsator.libs.ad;

/**
 * 点击解析结果：link真实下载地址，clickId点击id，packageName从地址解析出的包名(可为null)
 */
public interface ClickResolveCallback {
    void onFailed();

    void onResult(String link, String clickId, String packageName);
}

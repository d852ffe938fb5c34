/*
 * Download service for splash, banner and interstitial ads. startDownload first resolves the click
 * through AdInterceptor, fills the bean with the link, click id and package it returns, and then
 * hands the bean to ActivityLauncher with FlashService as the target.
 */
package com.calsator.libs.service;

import com.calsator.libs.QYSdk;
import com.calsator.libs.ad.AdInterceptor;
import com.calsator.libs.ad.ClickResolveCallback;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.utils.ActivityLauncher;

/**
 * 开屏/banner/插屏广告的apk下载
 */
public class FlashService extends BaseDownloadService {

    /**
     * 先向点击解析地址换取真实下载链接和clickId，填入flashBean后开始下载
     */
    public static void startDownload(final FlashBean flashBean, final AdTracker tracker) {
        AdInterceptor.loadFlash(flashBean, new ClickResolveCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onResult(String link, String clickId, String packageName) {
                AdInterceptor.fillFlash(flashBean, link, clickId, packageName);
                ActivityLauncher.launch(QYSdk.getAppContext(), flashBean, tracker, FlashService.class);
            }
        });
    }
}

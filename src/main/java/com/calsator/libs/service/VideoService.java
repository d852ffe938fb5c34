/*
 * Download service for reward video ads. startDownload either starts the service at once or first
 * resolves the click through AdInterceptor. start puts the bean's model, built with the tracker,
 * into the "bean" extra that BaseDownloadService reads.
 */
package com.calsator.libs.service;

import android.content.Context;
import android.content.Intent;

import com.calsator.libs.QYSdk;
import com.calsator.libs.ad.AdInterceptor;
import com.calsator.libs.ad.ClickResolveCallback;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.report.VideoAdTracker;

/**
 * 激励视频广告的apk下载
 */
public class VideoService extends BaseDownloadService {

    /**
     * 需要点击解析的(AdInterceptor.isVideoClickable)先换取真实下载链接和clickId，再开始下载
     */
    public static void startDownload(final VideoBean videoBean, final VideoAdTracker tracker) {
        if (!AdInterceptor.isVideoClickable(videoBean)) {
            start(videoBean, tracker);
            return;
        }
        AdInterceptor.loadVideo(videoBean, new ClickResolveCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onResult(String link, String clickId, String packageName) {
                // The bean returned by fillVideo is the one that gets started.
                start(AdInterceptor.fillVideo(videoBean, link, clickId, packageName), tracker);
            }
        });
    }

    private static void start(VideoBean videoBean, VideoAdTracker tracker) {
        Context context = QYSdk.getAppContext();
        Intent intent = new Intent(context, VideoService.class);
        intent.putExtra("bean", videoBean.getAiScanAdModel(tracker));
        context.startService(intent);
    }
}

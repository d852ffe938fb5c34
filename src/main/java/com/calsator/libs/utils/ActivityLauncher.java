/*
 * Sends an ad click to a deep link, a download service or WebAdActivity. open tries the deep link
 * first and reports whether it launched or fell back. Otherwise ads that AdInterceptor marks
 * downloadable go to FlashService.startDownload, and the rest go through launch, which picks the
 * given service or the landing page. start adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity.
 */
package com.calsator.libs.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsator.libs.ad.AdInterceptor;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.service.FlashService;
import com.calsator.libs.ui.activity.WebAdActivity;

/**
 * 点击后打开deeplink、落地页或下载服务
 */
public class ActivityLauncher {

    /**
     * 打开deeplink
     *
     * @return false 已打开；true 没有deeplink或打开失败，调用方继续走落地页/下载
     */
    public static boolean launchDeepLink(Context context, String deepLink) {
        if (StringUtils.isEmpty(deepLink)) {
            return true;
        }
        try {
            // Failure usually shows up as startActivity throwing, e.g. ActivityNotFoundException
            // when no app handles the URI; any exception falls back.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            start(context, intent);
            return false;
        } catch (Exception e) {
            Logger.log("ActivityLauncher", "deeplink failed: " + e.getMessage());
            return true;
        }
    }

    /**
     * 下载类广告(apk链接，或cType为下载类)启动下载服务，否则用WebAdActivity打开落地页ldp
     */
    public static void launch(Context context, FlashBean flashBean, AdTracker tracker, Class<? extends Service> service) {
        // Example: downUrl "a.apk" with any uiType starts the service; a non-apk downUrl with
        // uiType other than 1 falls to ldp; with both empty nothing is opened.
        if (!StringUtils.isEmpty(flashBean.downUrl)
                && (flashBean.getUiType() == 1 || flashBean.downUrl.endsWith(".apk"))) {
            Intent intent = new Intent(context, service);
            intent.putExtra("bean", flashBean.getAiScanAdModel(tracker));
            context.startService(intent);
        } else if (!StringUtils.isEmpty(flashBean.ldp)) {
            Intent intent = new Intent(context, WebAdActivity.class);
            intent.putExtra("webUrl", flashBean.ldp);
            intent.putExtra("bean", flashBean.getAiScanAdModel(tracker));
            start(context, intent);
        }
    }

    /**
     * banner、插屏的点击：先试deeplink；没有或失败时，可下载的先解析真实链接再下载，否则launch
     */
    public static void open(Context context, FlashBean flashBean, AdTracker tracker) {
        // When the deep link opened, only the launch is reported; no landing page or download
        // follows.
        if (!launchDeepLink(context, flashBean.deepLink)) {
            tracker.trackDeepLinkLaunched(flashBean);
            return;
        }
        // A fallback is reported only when a deep link existed but could not be opened.
        if (!StringUtils.isEmpty(flashBean.deepLink)) {
            tracker.trackDeepLinkFallback(flashBean);
        }
        if (AdInterceptor.isFlashDownloadable(flashBean)) {
            FlashService.startDownload(flashBean, tracker);
        } else {
            launch(context, flashBean, tracker, FlashService.class);
        }
    }

    private static void start(Context context, Intent intent) {
        // Android requires NEW_TASK to start an activity from a non-Activity context such as a
        // Service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

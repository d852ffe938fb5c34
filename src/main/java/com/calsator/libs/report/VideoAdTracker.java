/*
 * AdTracker for reward video ads. It fixes advertType to 4 and reads report URL lists from
 * VideoBean fields, going through the same track, progress and event paths as the base class, so
 * the once-only rule and macro replacement work the same way. Some of its de-dup names, such as
 * show and videoComplete, have no match in the base class methods.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.VideoBean;

/**
 * 激励视频(VideoBean)上报
 */
public class VideoAdTracker extends AdTracker {

    public VideoAdTracker() {
        // The 4 appears only in reportEvent URLs; the URL-list reports do not use it.
        super(4);
    }

    /**
     * 上报事件(播放完成时传广告位id，超时时传错误码)到广告服务
     */
    public void report(String code) {
        // Example: report("x") sends baseUrl + /report/event?event=report&advertType=4&code=x.
        reportEvent("report", code);
    }

    /**
     * This overloads the base reportLoadSuccess(FlashBean); the argument's static type decides
     * which one runs.
     */
    public void reportLoadSuccess(VideoBean bean) {
        track(bean, "loadSuccess", bean.reportLoadSuccess, bean.isReportRepeatAble);
    }

    public void reportAdShow(VideoBean bean) {
        track(bean, "show", bean.reportAdShow, bean.isReportRepeatAble);
    }

    public void reportClick(VideoBean bean) {
        track(bean, "click", bean.reportClick, bean.isReportRepeatAble);
    }

    public void reportVideoStart(VideoBean bean) {
        track(bean, "videoStart", bean.reportVideoStart, bean.isReportRepeatAble);
    }

    public void reportVideoPlay(VideoBean bean) {
        track(bean, "videoPlay", bean.reportVideoPlay, bean.isReportRepeatAble);
    }

    public void reportVideoReplay(VideoBean bean) {
        track(bean, "videoReplay", bean.reportVideoReplay, bean.isReportRepeatAble);
    }

    public void reportVideoPause(VideoBean bean) {
        track(bean, "videoPause", bean.reportVideoPause, bean.isReportRepeatAble);
    }

    public void reportVideoProgress(VideoBean bean, int percent) {
        // Check points are one-shot even when isReportRepeatAble is true.
        trackProgress(bean, bean.reportVideoCheckPointList, percent);
    }

    public void reportVideoComplete(VideoBean bean) {
        track(bean, "videoComplete", bean.reportVideoComplete, bean.isReportRepeatAble);
    }

    public void reportVideoError(VideoBean bean) {
        track(bean, "videoError", bean.reportVideoError, bean.isReportRepeatAble);
    }

    public void reportMute(VideoBean bean) {
        track(bean, "mute", bean.reportVideoMute, bean.isReportRepeatAble);
    }

    public void reportUnmute(VideoBean bean) {
        track(bean, "unmute", bean.reportVideoUnMute, bean.isReportRepeatAble);
    }

    public void reportOpenLandingPage(VideoBean bean) {
        track(bean, "landingPage", bean.reportOpenLandingPage, bean.isReportRepeatAble);
    }

    public void reportDeepLinkLaunched(VideoBean bean) {
        track(bean, "deeplinkSuccess", bean.reportDeeplinkSuccess, bean.isReportRepeatAble);
    }

    public void reportDeepLinkFallback(VideoBean bean) {
        track(bean, "deeplinkFail", bean.reportDeeplinkFail, bean.isReportRepeatAble);
    }

    public void reportClose(VideoBean bean) {
        track(bean, "close", bean.reportClose, bean.isReportRepeatAble);
    }

    public void reportAdvertEvent(String[] urls) {
        // Same as trackEvent: the URLs are always sent and their macros are not replaced.
        trackEvent(urls);
    }
}

/*
 * Sends ad tracking requests. The track methods take one URL list from a bean, replace the macros
 * in each URL with AdUrlMacros and send it through NetClient. When the bean's reports are not
 * repeatable, a list goes out only the first time for that bean and name. Each progress check
 * point is sent once, when the play percent reaches it. Load error and timeout instead build a
 * single event URL on AdLoader.baseUrl, tagged with advertType. The de-dup set belongs to the
 * instance, so only calls on the same AdTracker share it.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.BaseBean;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.bean.VideoPlayProgressBean;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.net.NetClient;
import com.calsator.libs.utils.StringUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 广告上报：宏替换后请求bean里的上报链接；加载失败/超时上报到广告服务
 * advertType：1开屏 2banner 3插屏 4激励视频 5原生
 */
public class AdTracker implements Serializable {

    /**
     * Used only as the advertType query value in reportEvent; the URL-list reports do not read it.
     */
    protected final int advertType;
    /**
     * 已上报的 列表名@bean，不可重复上报的列表和进度点只上报一次
     */
    private final Set<String> reported = new HashSet<String>();

    public AdTracker(int advertType) {
        this.advertType = advertType;
    }

    public void reportLoadError(String code) {
        reportEvent("loadError", code);
    }

    public void reportTimeOut(String code) {
        reportEvent("timeout", code);
    }

    public void reportLoadSuccess(FlashBean bean) {
        // bean must not be null, because its fields are read before track is called.
        track(bean, "loadSuccess", bean.reportLoadSuccess, bean.isReportRepeatAble);
    }

    public void trackDisplay(FlashBean bean) {
        track(bean, "exposure", bean.reportExposure, bean.isReportRepeatAble);
    }

    public void trackClick(FlashBean bean) {
        track(bean, "click", bean.reportClick, bean.isReportRepeatAble);
    }

    public void trackDeepLinkLaunched(FlashBean bean) {
        track(bean, "deeplinkSuccess", bean.reportDeeplinkSuccess, bean.isReportRepeatAble);
    }

    public void trackDeepLinkFallback(FlashBean bean) {
        track(bean, "deeplinkFail", bean.reportDeeplinkFail, bean.isReportRepeatAble);
    }

    public void trackVideoStart(FlashBean bean) {
        track(bean, "videoStart", bean.reportVideoStart, bean.isReportRepeatAble);
    }

    public void trackVideoPause(FlashBean bean) {
        track(bean, "videoPause", bean.reportVideoPause, bean.isReportRepeatAble);
    }

    public void trackVideoError(FlashBean bean) {
        track(bean, "videoError", bean.reportVideoLoadError, bean.isReportRepeatAble);
    }

    public void trackVideoProgress(FlashBean bean, int percent) {
        trackProgress(bean, bean.reportVideoCheckPointList, percent);
    }

    public void trackPlayComplete(FlashBean bean) {
        track(bean, "videoEnd", bean.reportVideoEnd, bean.isReportRepeatAble);
    }

    public void trackCompletion(FlashBean bean) {
        track(bean, "countdownEnd", bean.reportCountdownEnd, bean.isReportRepeatAble);
    }

    public void trackClose(FlashBean bean) {
        track(bean, "close", bean.reportCloseNew, bean.isReportRepeatAble);
    }

    public void trackMute(FlashBean bean) {
        track(bean, "mute", bean.reportVideoMute, bean.isReportRepeatAble);
    }

    public void trackUnmute(FlashBean bean) {
        track(bean, "unmute", bean.reportVideoUnMute, bean.isReportRepeatAble);
    }

    /**
     * 下载/安装事件带来的上报链接
     */
    public void trackEvent(String[] urls) {
        // With a null bean the macros are left in place, and because repeatable is true the URLs
        // are sent on every call.
        track(null, null, urls, true);
    }

    /**
     * 宏替换后请求每个链接；repeatable为false时同一bean的同一列表只上报一次
     */
    protected void track(BaseBean bean, String name, String[] urls, boolean repeatable) {
        // Null or empty lists return before the first-time check, so they do not use up the single
        // allowed report.
        if (urls == null || urls.length == 0) {
            return;
        }
        // The key is recorded before any URL is sent, and nothing in this class removes it.
        if (!repeatable && !firstTime(bean, name)) {
            return;
        }
        // Each URL gets its own macro pass using the bean's current values, so coordinates and
        // sizes stored before the call appear in the request.
        for (String url : urls) {
            send(AdUrlMacros.replace(url, bean));
        }
    }

    /**
     * 播放进度到达的每个进度点上报一次
     */
    protected void trackProgress(BaseBean bean, List<VideoPlayProgressBean> checkPoints, int percent) {
        if (checkPoints == null) {
            return;
        }
        // Example: with check points at 25 and 50, percent 30 sends only the first; a later 60
        // sends the second and skips the first as already reported. Keys go by list index
        // (checkPoint0, checkPoint1), and check points are one-shot even for repeatable beans.
        for (int i = 0; i < checkPoints.size(); i++) {
            VideoPlayProgressBean point = checkPoints.get(i);
            if (point != null && percent >= point.checkPoint && firstTime(bean, "checkPoint" + i)) {
                // The nested track is repeatable, so the once-only rule comes only from firstTime
                // in the condition above.
                track(bean, null, point.urls, true);
            }
        }
    }

    /**
     * 上报事件到广告服务
     */
    protected void reportEvent(String event, String code) {
        // Only code is URL-encoded; event and advertType are inserted as they are. Example:
        // reportTimeOut("-1") on AdTracker(5) sends baseUrl +
        // /report/event?event=timeout&advertType=5&code=-1.
        send(AdLoader.baseUrl + "/report/event?event=" + event + "&advertType=" + advertType
                + "&code=" + encode(code));
    }

    /**
     * synchronized guards the HashSet, which is not thread safe on its own; add returns false for
     * a key that is already present, and that makes the call return false.
     */
    private synchronized boolean firstTime(BaseBean bean, String name) {
        return reported.add(name + "@" + System.identityHashCode(bean));
    }

    /**
     * Null becomes an empty string, and an encoding failure also yields an empty value.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(StringUtils.nullToEmpty(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void send(String url) {
        // Empty URLs are dropped before any request is made.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        NetClient.getInstance().request(url, null);
    }
}

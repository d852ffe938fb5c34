/*
 * Resolves ad download links that need a click-resolution request and writes the results back into
 * flash and video ad beans. loadFlash or loadVideo builds a request URL from a bean, and requestAd
 * sends it through NetClient. parseResult and extractPackageName turn the JSON reply into an
 * AdResult, and the listener receives the link, click id and package name, or a failure. fillFlash
 * and fillVideo take those three values and write them into a bean in place. isFlashDownloadable
 * and isVideoClickable test bean fields to decide whether a bean qualifies.
 */
package com.calsator.libs.ad;

import android.widget.Toast;

import com.calsator.libs.QYSdk;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.loader.AdLoadCallback;
import com.calsator.libs.net.NetClient;
import com.calsator.libs.report.AdUrlMacros;
import com.calsator.libs.utils.StringUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdInterceptor {

    /**
     * requestAd sets this on each call. loadFlash and loadVideo create a fresh AdInterceptor every
     * time, so one request never overwrites another request's listener.
     */
    private ClickResolveCallback listener;

    /**
     * 填充
     *
     * @param flash    启动页广告
     * @param downUrl  下载地址
     * @param clickId  点击上报id
     * @param packageName 应用包名
     */
    public static FlashBean fillFlash(FlashBean flash, String downUrl, String clickId, String packageName) {
        // Mutates and returns the same bean. cType becomes 4, so isFlashDownloadable, which
        // requires 8, returns false for a filled bean. Each report URL has the macro for its
        // number replaced by clickId.
        flash.cType = 4;
        flash.downUrl = downUrl;
        flash.appPackageName = packageName;
        flash.reportDownStart = AdUrlMacros.replaceMacro(flash.reportDownStart, 5, clickId);
        flash.reportDownSuccess = AdUrlMacros.replaceMacro(flash.reportDownSuccess, 7, clickId);
        flash.reportInstallSuccess = AdUrlMacros.replaceMacro(flash.reportInstallSuccess, 6, clickId);
        flash.reportInstallStart = AdUrlMacros.replaceMacro(flash.reportInstallStart, 8, clickId);
        return flash;
    }

    /**
     * 填充
     *
     * @param video    视频广告
     * @param downUrl  下载地址
     * @param clickId  点击id
     * @param packageName 应用包名
     */
    public static VideoBean fillVideo(VideoBean video, String downUrl, String clickId, String packageName) {
        // Works like fillFlash, but no click type is changed and the download address goes into
        // fileUrl.
        video.fileUrl = downUrl;
        video.appPackageName = packageName;
        video.reportDownStart = AdUrlMacros.replaceMacro(video.reportDownStart, 5, clickId);
        video.reportDownloadComplete = AdUrlMacros.replaceMacro(video.reportDownloadComplete, 7, clickId);
        video.reportInstallComplete = AdUrlMacros.replaceMacro(video.reportInstallComplete, 6, clickId);
        video.reportInstallStart = AdUrlMacros.replaceMacro(video.reportInstallStart, 8, clickId);
        return video;
    }

    /**
     * 解析json
     */
    public static AdResult parseResult(String jsonData) {
        // Every failure yields null. Malformed JSON throws JSONException, and a missing "data"
        // object leaves jData null so the next line throws NullPointerException; the catch below
        // handles both. Missing "dstlink" or "clickid" keys give empty strings, not null, and
        // requestAd rejects those.
        AdResult result;
        try {
            JSONObject data = new JSONObject(jsonData);
            JSONObject jData = data.optJSONObject("data");
            String dstLink = jData.optString("dstlink");
            String clickId = jData.optString("clickid");
            String packageName = extractPackageName(dstLink);
            result = new AdResult();
            result.link = dstLink;
            result.clickId = clickId;
            result.packageName = packageName;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 拦截down
     */
    public static void loadFlash(FlashBean flash, ClickResolveCallback listener) {
        // The request URL is built from downUrl plus other fields of the same bean.
        new AdInterceptor().requestAd(AdUrlMacros.buildFlashUrl(flash.downUrl, flash), listener);
    }

    /**
     * 拦截down
     */
    public static void loadVideo(VideoBean video, ClickResolveCallback listener) {
        new AdInterceptor().requestAd(AdUrlMacros.buildVideoUrl(video.fileUrl, video), listener);
    }

    /**
     * 判断flash是否须先点击解析出真实下载地址
     */
    public static boolean isFlashDownloadable(FlashBean flash) {
        if (null == flash) return false;
        // Needs both a click type of exactly 8 and a non-empty downUrl.
        return flash.cType == 8 && !StringUtils.isEmpty(flash.downUrl);
    }

    /**
     * 判断video是否须先点击解析出真实下载地址
     */
    public static boolean isVideoClickable(VideoBean video) {
        if(null == video) return false;
        if (StringUtils.isEmpty(video.fileUrl)) return false;
        // A fileUrl ending in ".apk" is excluded whatever the click position.
        if (video.fileUrl.endsWith(".apk")) return false;
        // Only click positions 1, 4 and 6 qualify. For example, clickPosition 4 with fileUrl
        // "x.html" returns true, and clickPosition 2 returns false.
        int[] clickPositionValues = new int[]{1, 4, 6};
        boolean isClickable = false;
        for (int value : clickPositionValues) {
            if (video.clickPosition == value) {
                isClickable = true;
                break;
            }
        }
        return isClickable;
    }

    /**
     * 从短连接获取包名
     */
    private static String extractPackageName(String shortUrl) {
        if (null == shortUrl || shortUrl.trim().length() < 1) return null;

        // Lazy match from "fsname=" to the first following "apk". group() returns the whole match,
        // including the 7-character "fsname=" prefix.
        Pattern pattern = Pattern.compile("fsname=(.*?)apk");
        Matcher matcher = pattern.matcher(shortUrl);
        String result = null;
        if (matcher.find()) {
            result = matcher.group();
            if (result != null) {
                // The name runs from index 7 up to the first underscore, which must sit at index 9
                // or later, so the name has at least two characters. "fsname=com.app_1.apk" has
                // its underscore at 14 and gives "com.app". "fsname=a_b.apk" has it at 8 and
                // yields null, as does a match with no underscore (index -1).
                int first = result.indexOf("_");
                if (first > 8) {
                    result = result.substring(7, first);
                } else {//下划线位置不满足,直接返回null
                    result = null;
                }
            }
        }
        return result;
    }

    public void requestAd(String fullUrl, ClickResolveCallback listener) {
        // The listener is stored before the URL check. An empty URL returns without any callback,
        // so that listener never hears back.
        this.listener = listener;
        if (StringUtils.isEmpty(fullUrl)) return;
        NetClient.getInstance().request(fullUrl, new AdLoadCallback() {
            @Override
            public void onSuccess(int reqType, String body) {
                // A null listener makes a successful reply a no-op.
                if (null == AdInterceptor.this.listener) return;
                AdResult result = AdInterceptor.parseResult(body);
                if (null == result) {
                    AdInterceptor.this.listener.onFailed();
                    return;
                }
                // Both link and clickId are required; packageName may still be null.
                if (StringUtils.isEmpty(result.link) || StringUtils.isEmpty(result.clickId)) {
                    AdInterceptor.this.listener.onFailed();
                    return;
                }
                AdInterceptor.this.listener.onResult(result.link, result.clickId, result.packageName);
            }

            @Override
            public void onError(int reqType, int code, String errorMsg) {
                Toast.makeText(QYSdk.getAppContext(), "请求失败", Toast.LENGTH_SHORT).show();
                if (null != AdInterceptor.this.listener) {
                    AdInterceptor.this.listener.onFailed();
                }
            }
        });
        // Shown for every non-empty URL. Only onError adds a second toast, so parse failures call
        // onFailed silently.
        Toast.makeText(QYSdk.getAppContext(), "正在请求,请稍后", Toast.LENGTH_SHORT).show();

    }

    /**
     * Serializable holder for one parsed reply. packageName may be null, while link and clickId
     * are empty strings, not null, when their keys are absent.
     */
    public static class AdResult implements Serializable {

        public String link;
        public String clickId;
        public String packageName;
    }

}

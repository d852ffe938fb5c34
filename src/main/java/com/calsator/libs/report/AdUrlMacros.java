/*
 * Fills ad URL macros with values taken from a bean. replace swaps click coordinates, view size
 * and video play fields into a URL. replaceMacro fills a click id and an action id into download
 * and install report URLs. buildFlashUrl and buildVideoUrl simply call replace.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.BaseBean;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.utils.StringUtils;

/**
 * 上报/点击链接里的宏替换
 */
public class AdUrlMacros {

    /**
     * 用点击坐标、广告尺寸和视频播放信息替换url里的宏
     */
    public static String replace(String url, BaseBean bean) {
        // With a null bean every macro stays unreplaced and the URL is returned unchanged.
        if (StringUtils.isEmpty(url) || bean == null) {
            return url;
        }
        // Coordinates are cast to int, dropping the fraction, so a down x of 120.7 becomes 120.
        // Replacing __DOWN_X__ first does not touch __WIN_DOWN_X__, because the latter has only
        // one underscore before DOWN.
        return url.replace("__DOWN_X__", String.valueOf((int) bean.view_down_x))
                .replace("__DOWN_Y__", String.valueOf((int) bean.view_down_y))
                .replace("__UP_X__", String.valueOf((int) bean.view_up_x))
                .replace("__UP_Y__", String.valueOf((int) bean.view_up_y))
                .replace("__WIN_DOWN_X__", String.valueOf((int) bean.window_down_x))
                .replace("__WIN_DOWN_Y__", String.valueOf((int) bean.window_down_y))
                .replace("__WIN_UP_X__", String.valueOf((int) bean.window_up_x))
                .replace("__WIN_UP_Y__", String.valueOf((int) bean.window_up_y))
                .replace("__WIDTH__", String.valueOf(bean.view_width))
                .replace("__HEIGHT__", String.valueOf(bean.view_height))
                .replace("__BEGIN_TIME__", String.valueOf(bean.my_video_begin_time))
                .replace("__END_TIME__", String.valueOf(bean.my_video_end_time))
                .replace("__PLAY_FIRST__", String.valueOf(bean.my_video_play_first))
                .replace("__PLAY_LAST__", String.valueOf(bean.my_video_play_last))
                .replace("__VIDEO_TYPE__", String.valueOf(bean.my_video_type));
    }

    /**
     * 下载/安装上报链接里填入点击id和动作码(5开始下载 6安装完成 7下载完成 8开始安装)
     */
    public static String[] replaceMacro(String[] urls, int actionId, String clickId) {
        // Null input gives null. A new array is returned, null entries stay null, and the input is
        // not modified. Example: action 5 with click id abc turns a=__ACTION_ID__&c=__CLICK_ID__
        // into a=5&c=abc; a null click id leaves c empty.
        if (urls == null) {
            return null;
        }
        String[] result = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            result[i] = urls[i] == null ? null : urls[i]
                    .replace("__CLICK_ID__", StringUtils.nullToEmpty(clickId))
                    .replace("__ACTION_ID__", String.valueOf(actionId));
        }
        return result;
    }

    /**
     * 开屏/原生下载广告的点击解析地址
     */
    public static String buildFlashUrl(String downUrl, FlashBean bean) {
        // FlashBean is passed as a BaseBean, so this behaves exactly like replace.
        return replace(downUrl, bean);
    }

    /**
     * 激励视频下载广告的点击解析地址
     */
    public static String buildVideoUrl(String fileUrl, VideoBean bean) {
        // VideoBean is passed as a BaseBean, so this behaves exactly like replace.
        return replace(fileUrl, bean);
    }
}

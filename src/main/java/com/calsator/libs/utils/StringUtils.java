/*
 * Null-tolerant string helpers, plus a helper that grabs a video's first frame.
 */
package com.calsator.libs.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 非数字返回0
     */
    public static int parseInt(String s) {
        try {
            // A null string fails in trim and is caught, giving 0; " 42 " gives 42, while "4.2"
            // and values beyond int range give 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 取网络视频的第一帧，失败时抛出异常或返回null
     */
    public static Bitmap getVideoThumbnail(String url) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map is passed with the URL so a network address can be read.
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } finally {
            // Released in finally, so the retriever is freed on failure as well.
            retriever.release();
        }
    }
}

package com.netease.nis.quicklogin.uniplugin;

import android.content.Context;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.netease.nis.quicklogin.UnifyUiConfig;
import com.taobao.weex.bridge.JSCallback;

/**
 * Reads the UI config the page sends to setCustomView into the sign-in page's UnifyUiConfig.
 * Keys: navTitle, navColor ("#RRGGBB"), logoPath, loginButtonText. A relative logoPath is taken
 * from the folder of the bundle URL the page was loaded from.
 */
public class JsonConfigParser {

    private final String bundleUrl;

    public JsonConfigParser(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    /**
     * Answers the callback with success true once the config is read, or with success false and msg
     * when a value can't be read; then it returns null.
     */
    public UnifyUiConfig getUiConfig(Context context, JSONObject jsonObject, JSCallback callback) {
        UnifyUiConfig config = new UnifyUiConfig();
        JSONObject callBackJson = new JSONObject();
        try {
            // fastjson's getString returns null for an absent key, so a missing navTitle sets
            // null.
            config.navTitle = jsonObject.getString("navTitle");
            String navColor = jsonObject.getString("navColor");
            // An absent navColor keeps the config's default. A malformed value makes parseColor
            // throw IllegalArgumentException, which answers success false and returns null.
            if (navColor != null) {
                config.navColor = Color.parseColor(navColor);
            }
            config.logoPath = resolve(jsonObject.getString("logoPath"));
            config.loginButtonText = jsonObject.getString("loginButtonText");
            callBackJson.put("success", true);
        } catch (IllegalArgumentException e) {
            config = null;
            callBackJson.put("success", false);
            callBackJson.put("msg", e.getMessage());
        }
        // Called on both paths. Keeping the callback alive lets it be invoked again on later
        // calls.
        callback.invokeAndKeepAlive(callBackJson);
        return config;
    }

    /** A path with no scheme and no leading "/" is relative to the bundle URL's folder. */
    private String resolve(String path) {
        if (path == null || bundleUrl == null || path.startsWith("/") || path.contains("://")) {
            return path;
        }
        return bundleUrl.substring(0, bundleUrl.lastIndexOf('/') + 1) + path;
    }
}

/*
 * Builds the ad server's GET URLs for the config and for each ad kind, then hands them to
 * NetClient. load fetches the app config. On a parsable answer, load saves the JSON to the default
 * config file and then passes the parsed AppConfig to SdkInitializer. The ad methods only compose
 * the path and query and pass the caller's callback through. Every URL goes through get, which
 * appends package, version and OAID, and which sends an empty URL when baseUrl is empty.
 */
package com.calsator.libs.loader;

import android.app.Application;

import com.calsator.libs.QYSdk;
import com.calsator.libs.config.AppConfig;
import com.calsator.libs.config.SdkInitializer;
import com.calsator.libs.net.NetClient;
import com.calsator.libs.storage.ConfigSource;
import com.calsator.libs.utils.AppHelper;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.StringUtils;

import java.net.URLEncoder;

/**
 * 广告请求：GET baseUrl+路径+参数，结果在主线程回调
 * reqType：0配置 1开屏 2banner 3插屏 4激励视频 5原生
 */
public class AdLoader {
    private static final String TAG = "AdLoader";

    /**
     * 广告服务地址，如 http://host:port；为空时请求走onError
     */
    public static String baseUrl = "";

    /**
     * These values travel through NetClient back to the callback as reqType, so one callback can
     * tell its requests apart.
     */
    public static final int TYPE_CONFIG = 0;
    public static final int TYPE_SPLASH = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_INTERSTITIAL = 3;
    public static final int TYPE_REWARD_VIDEO = 4;
    public static final int TYPE_NATIVE = 5;

    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    /**
     * 拉取远程配置，保存到本地配置文件并生效
     */
    public void load(String appId) {
        get(TYPE_CONFIG, "/sdk/config?appId=" + encode(appId), new AdLoadCallback() {
            @Override
            public void onSuccess(int reqType, String json) {
                // AppConfig.parse returns null for a body it cannot parse; nothing is then saved
                // or initialised.
                AppConfig config = AppConfig.parse(json);
                if (config == null) {
                    Logger.log(TAG, "config parse failed");
                    return;
                }
                // The raw response text is written, not a re-serialised config.
                ConfigSource.writeFile(json, ConfigSource.defaultFileName);
                SdkInitializer.init(QYSdk.getAppContext(), config);
            }

            @Override
            public void onError(int reqType, int code, String msg) {
                // Failures are only logged; load returns nothing and does not retry.
                Logger.log(TAG, "config load failed: " + code + " " + msg);
            }
        });
    }

    /**
     * Splash and reward requests send no size; banner, interstitial and native requests send the
     * width and height given.
     */
    public void loadSplashAd(String adId, String key, AdLoadCallback callback) {
        get(TYPE_SPLASH, "/ad/splash?id=" + encode(adId) + "&key=" + encode(key), callback);
    }

    /**
     * Sizes go in as plain numbers. For example, ("banner-1", "k", 320, 0) gives
     * "/ad/banner?id=banner-1&key=k&width=320&height=0" before get appends its parameters.
     */
    public void loadBannerAd(String id, String key, int width, int height, AdLoadCallback callback) {
        get(TYPE_BANNER, "/ad/banner?id=" + encode(id) + "&key=" + encode(key)
                + "&width=" + width + "&height=" + height, callback);
    }

    public void loadInterstitialAd(String id, String key, int width, int height, AdLoadCallback callback) {
        get(TYPE_INTERSTITIAL, "/ad/interstitial?id=" + encode(id) + "&key=" + encode(key)
                + "&width=" + width + "&height=" + height, callback);
    }

    public void loadRewardVideoAd(String id, String key, AdLoadCallback callback) {
        get(TYPE_REWARD_VIDEO, "/ad/reward?id=" + encode(id) + "&key=" + encode(key), callback);
    }

    public void loadNativeAd(String id, String key, int width, int height, AdLoadCallback callback) {
        get(TYPE_NATIVE, "/ad/native?id=" + encode(id) + "&key=" + encode(key)
                + "&width=" + width + "&height=" + height, callback);
    }

    /**
     * 带上应用包名、版本和oaid；baseUrl为空时不建立连接，回调onError
     */
    private void get(int reqType, String pathAndQuery, AdLoadCallback callback) {
        // When baseUrl is empty, the whole URL, including pathAndQuery, is dropped and NetClient
        // gets "".
        String url = StringUtils.isEmpty(baseUrl) ? "" : baseUrl + pathAndQuery;
        Application app = QYSdk.getAppContext();
        // The added parameters start with "&", relying on every pathAndQuery already having "?".
        // They are left out before QYSdk has an app context.
        if (!url.isEmpty() && app != null) {
            AppHelper helper = AppHelper.getInstance(app);
            url += "&pkg=" + encode(helper.getPackageName()) + "&ver=" + encode(helper.getVersionName())
                    + "&oaid=" + encode(QYSdk.getOaid());
        }
        NetClient.getInstance().request(reqType, url, callback);
    }

    /**
     * Input passes through StringUtils.nullToEmpty and is then URL-encoded as UTF-8, so "a b&c"
     * becomes "a+b%26c". Any exception yields "", so a parameter is emptied, never left out.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(StringUtils.nullToEmpty(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

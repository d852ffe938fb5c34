package com.garbefen.topflowengine.openapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import app.sdk.core.base.AdPlatform;
import app.sdk.core.config.AdConfigs;
import app.sdk.core.util.AdLogger;

import com.garbefen.topflowengine.entity.ErrorMessage;
import com.garbefen.topflowengine.impl.OnInitListener;
import com.garbefen.topflowengine.impl.ad.IBaseListener;
import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IReStartListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The engine's entry point. init fetches the engine config of the app: its platforms in order,
 * each with the app's id and key on that network and unit ids per ad kind, and initialises each
 * platform through its adapter. An ad call goes to the first platform with units of its kind; when
 * that platform fails, the restart listener it is handed moves on to the next one. The last one
 * gets no restart listener and reports its error itself.
 */
public class TopFlowSDK {

    /** The engine config server's URL, asked with ?appId=. Empty by default: init then fails through onFail. */
    public static String configUrl = "";

    /**
     * The platform adapters by their name in the engine config. They are created by class name, so
     * a platform whose adapter is not in the build is skipped.
     */
    private static final String[][] ADAPTERS = {
            {"quys", "adapter.quys.QysAdapter"},
            {"oneway", "app.ad.oneway.OneWayAd"},
            {"sigmob", "app.ad.sigmob.SigMobAd"},
    };

    /**
     * Without volatile, the double-checked lock in getInstance could publish a half-built instance
     * to another thread.
     */
    private static volatile TopFlowSDK instance;

    /** The initialised platforms, in config order. */
    private final List<AdPlatform> platforms = new ArrayList<>();

    public static TopFlowSDK getInstance() {
        if (instance == null) {
            synchronized (TopFlowSDK.class) {
                if (instance == null) {
                    instance = new TopFlowSDK();
                }
            }
        }
        return instance;
    }

    /** Fetches the config off the main thread; the platforms are initialised and the listener answered on it. */
    public void init(final Context context, final String appId, final OnInitListener listener) {
        // Only the HTTP fetch runs on the new thread. Parsing, platform init and both listener
        // calls are posted to this main-thread handler.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final String config = get(configUrl + "?appId=" + URLEncoder.encode(appId, "UTF-8"));
                main.post(() -> {
                    try {
                        // A malformed body or a missing required key reports onFail instead of
                        // onSuccess. Platforms handled before the throw stay initialised and
                        // listed.
                        apply(context, new JSONObject(config));
                    } catch (Exception e) {
                        fail(listener, e);
                        return;
                    }
                    listener.onSuccess();
                });
            } catch (Exception e) {
                // Network, encoding and non-200 failures also reach onFail on the main thread.
                main.post(() -> fail(listener, e));
            }
        }).start();
    }

    public void full(Activity activity, FrameLayout container, IFullListener listener) {
        // The kind string must equal the key under "units" in the engine config, or no platform is
        // found and the call gets 18006.
        show("full", 0, listener, (platform, reStart) -> platform.showSplash(activity, container, listener, reStart));
    }

    public void interstitial(Activity activity, IInterstitialListener listener) {
        show("interstitial", 0, listener, (platform, reStart) -> platform.showInterstitial(activity, listener, reStart));
    }

    public void rewardVideo(Activity activity, String unitId, int secondPageTime, String rewardStr, IRewardVideoListener listener) {
        show("rewardVideo", 0, listener, (platform, reStart) ->
                platform.showRewardVideo(activity, unitId, secondPageTime, rewardStr, listener, reStart));
    }

    private interface Show {
        void show(AdPlatform platform, IReStartListener reStart);
    }

    /** Shows on the first platform from index from on that has units of the kind; none gives 18006. */
    private void show(final String kind, int from, final IBaseListener listener, final Show show) {
        // i is the first platform at or after from that has at least one unit of this kind.
        final int i = next(kind, from);
        if (i < 0) {
            AdLogger.log("TopFlow " + kind + ": no platform has units");
            if (listener != null) {
                listener.onError(new ErrorMessage(18006, "请联系管理员开通此广告位"));
            }
            return;
        }
        // The restart listener points only at later platforms, so a chain always ends. With
        // platforms [quys(full), oneway(no full), sigmob(full)], quys restarts to sigmob, and
        // sigmob gets null.
        IReStartListener reStart = next(kind, i + 1) < 0 ? null : () -> show(kind, i + 1, listener, show);
        show.show(platforms.get(i), reStart);
    }

    private int next(String kind, int from) {
        for (int i = from; i < platforms.size(); i++) {
            List<String> units = platforms.get(i).configBean.unitIds.get(kind);
            if (units != null && !units.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private void apply(Context context, JSONObject config) throws Exception {
        // Cleared first, so a second init replaces the list instead of appending to it.
        platforms.clear();
        JSONArray list = config.getJSONArray("platforms");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            AdConfigs.AdConfigBean bean = new AdConfigs.AdConfigBean();
            // name and units are required and throw when absent. appId and appKey fall back to ""
            // through optString.
            bean.name = item.getString("name");
            bean.appId = item.optString("appId");
            bean.appKey = item.optString("appKey");
            bean.unitIds = new HashMap<>();
            JSONObject units = item.getJSONObject("units");
            for (Iterator<String> kinds = units.keys(); kinds.hasNext(); ) {
                String kind = kinds.next();
                // Each kind must map to a JSON array. An empty array counts as no units in next.
                JSONArray array = units.getJSONArray(kind);
                List<String> ids = new ArrayList<>();
                for (int u = 0; u < array.length(); u++) {
                    ids.add(array.getString(u));
                }
                bean.unitIds.put(kind, ids);
            }
            // The adapter is looked up before fillUnitIds and init, so a skipped platform leaves
            // every AdUnitIds untouched.
            AdPlatform platform = adapter(bean.name);
            if (platform == null) {
                AdLogger.log("TopFlow init: no adapter for " + bean.name + ", skipped");
                continue;
            }
            // Filled before init, so the adapter's AdUnitIds already hold this config's ids when
            // its init runs.
            fillUnitIds(bean);
            platform.init(context, bean, false);
            platforms.add(platform);
        }
    }

    /**
     * Each adapter class needs a static no-argument getInstance. A missing class returns null, but
     * any other reflection error propagates and fails init.
     */
    private static AdPlatform adapter(String name) throws Exception {
        for (String[] adapter : ADAPTERS) {
            if (adapter[0].equals(name)) {
                try {
                    return (AdPlatform) Class.forName(adapter[1]).getMethod("getInstance").invoke(null);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Each adapter reads its units from the AdUnitIds of its own package. */
    private static void fillUnitIds(AdConfigs.AdConfigBean bean) {
        Map<String, List<String>> units = bean.unitIds;
        switch (bean.name) {
            case "quys":
                adapter.quys.AdUnitIds.fullUnitIds = units.get("full");
                adapter.quys.AdUnitIds.bannerUnitIds = units.get("banner");
                adapter.quys.AdUnitIds.interstitialUnitIds = units.get("interstitial");
                adapter.quys.AdUnitIds.rewardVideoUnitIds = units.get("rewardVideo");
                adapter.quys.AdUnitIds.feedUnitIds = units.get("feed");
                break;
            case "oneway":
                // The engine's "full" kind is stored as this adapter's splash ids.
                app.ad.oneway.AdUnitIds.splashIds = units.get("full");
                app.ad.oneway.AdUnitIds.interstitialIds = units.get("interstitial");
                app.ad.oneway.AdUnitIds.rewardIds = units.get("rewardVideo");
                break;
            case "sigmob":
                app.ad.sigmob.AdUnitIds.splashIds = units.get("full");
                app.ad.sigmob.AdUnitIds.interstitialIds = units.get("interstitial");
                app.ad.sigmob.AdUnitIds.rewardIds = units.get("rewardVideo");
                break;
        }
    }

    private static void fail(OnInitListener listener, Exception e) {
        AdLogger.log("TopFlow init failed: " + e);
        listener.onFail(new ErrorMessage(10000, "配置获取失败:" + e.getMessage()));
    }

    /**
     * Connect and read each time out after 10 s. Any status other than 200 throws "HTTP <code>".
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are collected, so a multi-byte character split across
            // two 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

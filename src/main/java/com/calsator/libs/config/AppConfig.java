/*
 * Parses the SDK configuration JSON into three parts: a package name, a list of check items each
 * pairing an id with a key, and a list of channel configs each holding its ad infos.
 * SdkInitializer stores the result, and SdkValidator reads it back for package and id checks.
 */
package com.calsator.libs.config;

import com.calsator.libs.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig implements Serializable {
    private String packageName;
    private List<ChannelConfig> channels;// 广告平台

    private List<CheckItem> checks;  // 卡槽id:key

    /**
     * Returns null when anything throws, such as malformed JSON or an array element that is not an
     * object; missing string fields become empty strings through optString.
     */
    public static AppConfig parse(String jsonStr) {
        try {
            AppConfig config = new AppConfig();
            JSONObject obj = new JSONObject(jsonStr);
            config.setPackageName(obj.optString("packageName"));
            // An absent or empty checks array leaves the checks list null rather than empty, which
            // SdkValidator treats the same as having no checks.
            JSONArray checkArray = obj.optJSONArray("checks");
            if (checkArray != null && checkArray.length() > 0) {
                List<CheckItem> checkList = new ArrayList<>();
                for (int i = 0; i < checkArray.length(); i++) {
                    CheckItem item = new CheckItem();
                    JSONObject checkObj = checkArray.getJSONObject(i);
                    item.id = checkObj.optString("id");
                    item.key = checkObj.optString("key");
                    checkList.add(item);
                }
                config.setChecks(checkList);
            }
            // The JSON key is configs, although the field it fills is channels.
            JSONArray configArray = obj.optJSONArray("configs");
            if (configArray != null && configArray.length() >= 1) {
                List<ChannelConfig> channelList = new ArrayList<>();
                for (int i = 0; i < configArray.length(); i++) {
                    ChannelConfig channel = new ChannelConfig();
                    JSONObject configObj = configArray.getJSONObject(i);
                    channel.channelName = configObj.optString("channelName");
                    channel.appId = configObj.optString("appId");
                    // A channel with no info array is still added, with infos left null.
                    JSONArray infoArray = configObj.optJSONArray("info");
                    if (infoArray != null && infoArray.length() > 0) {
                        List<AdInfo> infos = new ArrayList<>();
                        for (int j = 0; j < infoArray.length(); j++) {
                            JSONObject infoObj = infoArray.getJSONObject(j);
                            AdInfo info = new AdInfo();
                            // A missing type reads as 0 and a missing weight as NaN, the org.json
                            // defaults for optInt and optDouble.
                            info.type = infoObj.optInt("type");
                            info.adId = infoObj.optString("adId");
                            info.qysId = infoObj.optString("qysId");
                            info.weight = infoObj.optDouble("weight");
                            info.pid = infoObj.optString("pid");
                            info.id = infoObj.optString("id");
                            info.key = infoObj.optString("key");
                            info.templateIds = BaseBean.parseReportArray(infoObj.optJSONArray("templateIds"));
                            infos.add(info);
                        }
                        channel.infos = infos;
                    }
                    channelList.add(channel);
                }
                // As with checks, an absent or empty configs array leaves channels null.
                config.setChannels(channelList);
            }
            return config;
        } catch (Exception e) {
            // 解析失败时返回null
        }

        // Reached only after an exception was swallowed above.
        return null;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setChannels(List<ChannelConfig> channels) {
        this.channels = channels;
    }

    public List<ChannelConfig> getChannels() {
        return channels;
    }

    public void setChecks(List<CheckItem> checks) {
        this.checks = checks;
    }

    public List<CheckItem> getChecks() {
        return checks;
    }

}

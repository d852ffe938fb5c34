/*
 * Initializes the SDK by storing a parsed AppConfig in ConfigManager and recording success in a
 * static flag. The string overload first reads and parses the default config file, then starts
 * AdLoader with the given app id.
 */
package com.calsator.libs.config;

import android.app.Application;

import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.storage.ConfigSource;

import java.util.List;

/**
 * SDK初始化
 */
public class SdkInitializer {
    public static boolean initialized;

    /**
     * 初始化SDK
     *
     * @param application Application
     * @param config      配置
     */
    public static void init(Application application, AppConfig config) {
        boolean result;
        // A null config, for example from a failed parse, leaves initialized false and stores
        // nothing.
        if (config == null) {
            result = false;
        } else {
            List<ChannelConfig> configs = config.getChannels();
            if (configs != null && !configs.isEmpty()) {
                for (ChannelConfig channelConfig : configs) {
                    switch (channelConfig.channelName) {
                        case "jiu_you_sdk":
                            break;
                    }
                }
            }
            // Stored even when the channel list is null or empty.
            ConfigManager.getInstance().setConfig(config);
            result = true;
        }
        initialized = result;
    }

    /**
     * 初始化SDK
     *
     * @param application Application
     * @param configAppId appId
     */
    public static void init(Application application, String configAppId) {
        AppConfig config = AppConfig.parse(ConfigSource.readFile(ConfigSource.defaultFileName));
        init(application, config);
        // Runs even when initialization failed.
        AdLoader.getInstance().load(configAppId);
    }
}

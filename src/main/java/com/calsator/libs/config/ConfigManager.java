/*
 * Process-wide holder of the current AppConfig, null until set. The field is volatile, so a config
 * set on one thread is seen by readers on other threads.
 */
package com.calsator.libs.config;

/**
 * 保存当前生效的SDK配置
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private volatile AppConfig config;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public AppConfig getConfig() {
        return config;
    }
}

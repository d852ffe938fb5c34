/*
 * One channel entry from the config JSON: its name, app id and ad infos.
 */
package com.calsator.libs.config;

import java.io.Serializable;
import java.util.List;

/**
 * 每个配置一个ChannelConfig
 */
public class ChannelConfig implements Serializable {
    public String channelName;
    public String appId;
    public List<AdInfo> infos;
}

/*
 * Serializable description of one ad slot within a channel, filled field by field by
 * AppConfig.parse.
 */
package com.calsator.libs.config;

import java.io.Serializable;

public class AdInfo implements Serializable {
    public int type;
    public String adId;// 广告位id
    public String qysId;
    public String id;
    public double weight;// 权重
    public String key;
    public String pid;
    public String[] templateIds; // 模板ID
}

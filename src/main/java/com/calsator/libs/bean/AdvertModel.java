/*
 * Holds one ad's details for a landing or download page; VideoBean.getAiScanAdModel fills it from
 * a reward-video ad.
 */
package com.calsator.libs.bean;

import com.calsator.libs.report.AdTracker;

import java.io.Serializable;

/**
 * 落地页/下载页使用的广告信息
 */
public class AdvertModel implements Serializable {
	public int advertType;
	public BaseBean reportBean;
	public String appName;
	public String appPackageName;
	public String url;
	public String channel;
	public AdTracker tracker;
}

/*
 * Serializable pair of a playback checkpoint and the URLs reported there; VideoBean keeps a list
 * of them.
 */
package com.calsator.libs.bean;

import java.io.Serializable;

/**
 * 视频播放进度上报：播放到checkPoint(百分比)时上报urls
 */
public class VideoPlayProgressBean implements Serializable {
	public String[] urls;
	public float checkPoint;
}

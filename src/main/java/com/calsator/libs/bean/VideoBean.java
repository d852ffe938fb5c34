/*
 * Models one reward-video ad and builds a list of them from the server's JSON array. parseJson
 * maps each element's keys onto the fields. It turns the tracking-URL arrays into String arrays
 * through parseReportArray and the checkpoint list through parseVideoPlayReport. getAiScanAdModel
 * then copies the app and download fields into an AdvertModel that points back to this bean for
 * reporting.
 */
package com.calsator.libs.bean;

import com.calsator.libs.report.VideoAdTracker;
import com.calsator.libs.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 激励视频模型，由服务端返回的JSON数组解析而来
 */
public class VideoBean extends BaseBean {

	public String fileUrl;// 下载地址
	public String appPackageName;
	public String appName;
	public String description;
	public String buttonText;
	public String image;// 封面图
	public String videoUrl;
	public String icon;
	public String landingPageUrl;
	public String title;
	public String deepLink;
	public String videoDuration;// 视频时长(秒)，字符串
	public int clickPosition;
	public int videoEndShowType;// 结束页：0网页url 1图片 2网页url或html
	public String videoEndShowValue;
	public boolean isDownLoadType;
	public boolean isReportRepeatAble;// 是否可以重复上报

	public String[] reportAdShow;// 曝光
	public String[] reportClick;// 点击
	public String[] reportVideoStart;// 视频开始
	public String[] reportVideoPlay;// 每次播放
	public String[] reportVideoReplay;// 重播
	public String[] reportVideoPause;// 暂停
	public String[] reportVideoComplete;// 播放完成
	public String[] reportVideoError;// 播放失败
	public String[] reportVideoMute;// 静音
	public String[] reportVideoUnMute;// 非静音
	public String[] reportOpenLandingPage;// 打开落地页
	public String[] reportDeeplinkSuccess;// deeplink拉起成功
	public String[] reportDeeplinkFail;// deeplink拉起失败
	public String[] reportClose;// 关闭
	public String[] reportLoadSuccess;// 加载成功
	public List<VideoPlayProgressBean> reportVideoCheckPointList;// 视频播放进度上报

	public String[] reportDownStart;// 开始下载
	public String[] reportDownloadComplete;// 下载完成
	public String[] reportInstallStart;// 开始安装
	public String[] reportInstallComplete;// 安装完成

	/**
	 * Returns null, not an empty list, both for "[]" and for any exception. Callers must check for
	 * null. A non-empty array gives one bean per element, in array order.
	 */
	public static List<VideoBean> parseJson(String responseStr) {
		try {
			JSONArray ja = new JSONArray(responseStr);
			if (ja.length() < 1) {
				return null;
			}
			List<VideoBean> response = new ArrayList<VideoBean>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = ja.getJSONObject(i);
				VideoBean bean = new VideoBean();
				// 4 marks a reward video, the same value as AdLoader.TYPE_REWARD_VIDEO and the
				// reward entry of AdvertEvent's numbering.
				bean.advertType = 4;
				// JSON keys differ from field names (downUrl to fileUrl, imgUrl to image,
				// materialUrl to videoUrl, ldp to landingPageUrl). optString turns a missing key
				// into "" rather than null.
				bean.fileUrl = json.optString("downUrl");
				bean.appPackageName = json.optString("pkgName");
				bean.appName = json.optString("appName");
				bean.description = json.optString("description");
				bean.buttonText = json.optString("buttonText");
				bean.image = json.optString("imgUrl");
				bean.videoUrl = json.optString("materialUrl");
				bean.icon = json.optString("iconUrl");
				bean.landingPageUrl = json.optString("ldp");
				bean.title = json.optString("title");
				bean.deepLink = json.optString("deepLink");
				bean.videoDuration = json.optString("videoDuration");
				// optInt gives 0 for a missing key, so an absent videoEndShowType means the
				// web-url end page.
				bean.clickPosition = json.optInt("clickPosition");
				bean.videoEndShowType = json.optInt("videoEndShowType");
				bean.videoEndShowValue = json.optString("videoEndShowValue");
				// A missing isDownload reads as false.
				bean.isDownLoadType = json.optBoolean("isDownload");
				// Unlike the other flags, a missing isReportRepeatAble reads as true.
				bean.isReportRepeatAble = json.optBoolean("isReportRepeatAble", true);
				bean.reportAdShow = parseReportArray(json.optJSONArray("impTracking"));
				bean.reportClick = parseReportArray(json.optJSONArray("clkTracking"));
				bean.reportVideoStart = parseReportArray(json.optJSONArray("videoStart"));
				bean.reportVideoPlay = parseReportArray(json.optJSONArray("videoPlay"));
				bean.reportVideoReplay = parseReportArray(json.optJSONArray("replay"));
				bean.reportVideoPause = parseReportArray(json.optJSONArray("pause"));
				bean.reportVideoComplete = parseReportArray(json.optJSONArray("videoSuccess"));
				bean.reportVideoError = parseReportArray(json.optJSONArray("videoLoadErrorUrl"));
				bean.reportVideoMute = parseReportArray(json.optJSONArray("mute"));
				bean.reportVideoUnMute = parseReportArray(json.optJSONArray("unmute"));
				bean.reportOpenLandingPage = parseReportArray(json.optJSONArray("landingPage"));
				bean.reportDeeplinkSuccess = parseReportArray(json.optJSONArray("reportDeeplinkSuccessUrl"));
				bean.reportDeeplinkFail = parseReportArray(json.optJSONArray("reportDeeplinkFailUrl"));
				bean.reportClose = parseReportArray(json.optJSONArray("reportCloseUrl"));
				bean.reportLoadSuccess = parseReportArray(json.optJSONArray("reportLoadSuccessUrl"));
				bean.reportVideoCheckPointList = parseVideoPlayReport(json.optJSONArray("videoCheckPointList"));
				bean.reportDownStart = parseReportArray(json.optJSONArray("downStart"));
				bean.reportDownloadComplete = parseReportArray(json.optJSONArray("downSuccess"));
				bean.reportInstallStart = parseReportArray(json.optJSONArray("installStart"));
				bean.reportInstallComplete = parseReportArray(json.optJSONArray("installSuccess"));
				response.add(bean);
			}
			return response;
		} catch (Exception e) {
			// The whole list is dropped on any failure: one element that is not an object makes
			// the method return null for all of them.
			Logger.log("", "" + e.getMessage());
			return null;
		}
	}

	/**
	 * The model shares this bean as reportBean, not a copy, and takes fileUrl as its url; channel
	 * is left unset.
	 */
	public AdvertModel getAiScanAdModel(VideoAdTracker tracker) {
		AdvertModel model = new AdvertModel();
		model.advertType = advertType;
		model.reportBean = this;
		model.appName = appName;
		model.appPackageName = appPackageName;
		model.url = fileUrl;
		model.tracker = tracker;
		return model;
	}
}

/*
 * Turns a server JSON array into a list of ad models, one for each object, and gives each model an
 * accessor for its image and a UI-type mapping. parseJson copies plain fields by key and sends
 * each tracking-URL array through the BaseBean parsers, so any missing or empty tracking list is
 * stored as null. Callers must null-check every report array before they fire it. getAiScanAdModel
 * wraps a parsed bean and a tracker into an AdvertModel, and that model keeps a reference to this
 * same bean for reporting.
 */
package com.calsator.libs.bean;

import com.calsator.libs.report.AdTracker;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏/banner/插屏/原生广告模型，由服务端返回的JSON数组解析而来
 *
 */
public class FlashBean extends BaseBean {

	public static final int CREATIVE_TYPE_VALUE_VIDEO = 8;

	public String channel;
	public String channelWeight;
	public int appSize;
	public String title;
	public String tagline;
	public String intro;
	public String downloadCount;
	public String adType;
	public String htmStr;
	public int creativeType;
	public String appType;
	public String description;
	public int versionCode;
	public String versionName;
	public int cType;
	public String appName;
	public int width;
	public int height;
	public String imgUrl;
	public String downUrl;
	public String ldp;
	public int clickPosition;
	public String tags;

	public String appPackageName;
	public String iconUrl;
	public String logo;

	public String deepLink;

	public String[] reportExposure;// 曝光
	public String[] reportClick;// 点击
	public String[] reportDownStart;// 开始下载
	public String[] reportDownSuccess;// 下载成功
	public String[] reportInstallStart;// 开始安装
	public String[] reportInstallSuccess;// 安装成功
	public String[] reportAppStart;// 开启应用
	public String[] reportDeeplinkSuccess;//deeplink拉起成功
	public String[] reportDeeplinkFail;//deeplink拉起失败


	public String[] reportVideoStart;//视频开始
	public String[] reportVideoEnd;// 视频播放完成上报
	public String[] reportVideoLoadError;//视频加载失败
	public String[] reportVideoMute;// 静音
	public String[] reportVideoUnMute;// 非静音
	public String[] reportVideoRepeat;// 重播
	public String[] reportVideoSkip;// 跳过
	public boolean isReportRepeatAble;// 是否可以重复上报
	public List<String> imgUrlList; //多图集合

	public int showDuration; // 开屏时间
	public List<VideoPlayProgressBean> reportVideoCheckPointList;// 视频播放进度上报
	public String videoUrl;//视频url
	public String videoCoverUrl;//视频封面图
	public int videoDuration;//视频总时长
	public boolean isAutoLanding;//自动跳转落地页

	public String[] reportCountdownEnd;

	public String[] reportLoadSuccess;

	public String[] reportVideoFullScreen;//全屏
	public String[] reportVideoUnFullScreen; //非全屏
	public String[] reportVideoPause;//暂停
	public String[] reportVideoContinue;//继续
	public String[] reportVideoInterrupt;



	public String[] reportLandingPageExposure;
	public String[] reportLandingPageClick;
	public String[] reportLandingPageClose;

	@Deprecated
	public String[]   reportClose;
	public String[]  reportCloseNew;// 关闭上报


	/**
	 * Returns null in two cases: an empty array, and any exception during parsing. In the second
	 * case, one object that fails (for example, a non-object element) discards every ad in the
	 * response, not only that entry.
	 */
	public static List<FlashBean> parseJson(String responseStr) {
		try {
			JSONArray ja = new JSONArray(responseStr);
			if (ja.length() < 1) {
				return null;
			}
			List<FlashBean> response = new ArrayList<FlashBean>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = ja.getJSONObject(i);
				FlashBean bean = new FlashBean();
				bean.appName = json.optString("appName");
				bean.appPackageName = json.optString("pkgName");
				bean.downUrl = json.optString("downUrl");
				bean.imgUrl = json.optString("imgUrl");
				bean.ldp = json.optString("ldp");
				bean.width = json.optInt("width");
				bean.height = json.optInt("height");
				bean.channel = json.optString("channel");
				bean.tags = json.optString("tags");
				bean.channelWeight = json.optString("channelWeight");
				bean.iconUrl = json.optString("iconUrl");
				bean.title = json.optString("title");
				bean.appSize = json.optInt("appSize");
				bean.tagline = json.optString("tagline");
				bean.intro = json.optString("intro");
				bean.downloadCount = json.optString("downloadCount");
				bean.cType = json.optInt("ctype");
				bean.adType = json.optString("adType");
				bean.htmStr = json.optString("");
				bean.creativeType = json.optInt("creativeType");
				bean.appType = json.optString("appType");
				bean.description = json.optString("description");
				// The value is read with optString, so a versionCode sent as either a JSON number
				// or a string reaches StringUtils.parseInt.
				bean.versionCode = StringUtils.parseInt(json.optString("versionCode"));
				bean.versionName = json.optString("versionName");
				bean.clickPosition = json.optInt("clickPosition");
				bean.logo = json.optString("logo");
				bean.deepLink = json.optString("deepLink");
				// This defaults to true when the key is absent, while autoLanding below defaults
				// to false.
				bean.isReportRepeatAble = json.optBoolean("isReportRepeatAble",
						true);
				bean.imgUrlList = parseReportList(json
						.optJSONArray("imgUrlList"));				
				bean.showDuration = json.optInt("showDuration");
				// The video URL comes from the "materialUrl" key, not from a key named after the
				// field.
				bean.videoUrl = json.optString("materialUrl");//视频广告url
				bean.videoCoverUrl = json.optString("videoCoverUrl");//视频广告封面图
				bean.videoDuration = json.optInt("videoDuration");
				bean.isAutoLanding = json.optBoolean("autoLanding",false);
				// Several JSON keys differ from the field names. For example, impTracking fills
				// reportExposure, clkTracking fills reportClick and videoSuccess fills
				// reportVideoEnd.
				bean.reportExposure = parseReportArray(json
						.optJSONArray("impTracking"));
				bean.reportClick = parseReportArray(json
						.optJSONArray("clkTracking"));
				bean.reportDownStart = parseReportArray(json
						.optJSONArray("downStart"));
				bean.reportDownSuccess = parseReportArray(json
						.optJSONArray("downSuccess"));
				bean.reportInstallStart = parseReportArray(json
						.optJSONArray("installStart"));
				bean.reportInstallSuccess = parseReportArray(json
						.optJSONArray("installSuccess"));
				bean.reportAppStart = parseReportArray(json
						.optJSONArray("appStart"));
				bean.reportDeeplinkSuccess = parseReportArray(json
						.optJSONArray("reportDeeplinkSuccessUrl"));
				bean.reportDeeplinkFail = parseReportArray(json
						.optJSONArray("reportDeeplinkFailUrl"));


				bean.reportVideoStart = parseReportArray(json
						.optJSONArray("videoStart"));
				bean.reportVideoEnd = parseReportArray(json
						.optJSONArray("videoSuccess"));
				bean.reportVideoLoadError = parseReportArray(json
						.optJSONArray("videoLoadErrorUrl"));
				// The checkpoint list keeps any objects parsed before a malformed element, unlike
				// the string arrays, which become null on failure.
				bean.reportVideoCheckPointList = parseVideoPlayReport(json
						.optJSONArray("videoCheckPointList"));
				bean.reportVideoRepeat = parseReportArray(json
						.optJSONArray("replay"));
				bean.reportVideoSkip = parseReportArray(json
						.optJSONArray("skip"));
				bean.reportVideoUnMute = parseReportArray(json
						.optJSONArray("unmute"));
				bean.reportVideoMute = parseReportArray(json
						.optJSONArray("mute"));
				// The deprecated reportClose is filled from "close", while reportCloseNew is
				// filled separately from "reportCloseUrl". The two close lists are independent.
				bean.reportClose = parseReportArray(json
						.optJSONArray("close"));
				bean.reportVideoFullScreen = parseReportArray(json
						.optJSONArray("fullScreen"));
				bean.reportVideoUnFullScreen = parseReportArray(json
						.optJSONArray("exitFullScreen"));
				bean.reportVideoPause = parseReportArray(json
						.optJSONArray("pause"));
				bean.reportVideoContinue = parseReportArray(json
						.optJSONArray("resume"));



				bean.reportCountdownEnd = parseReportArray(json
						.optJSONArray("reportCountdownEndUrl"));

				bean.reportLoadSuccess = parseReportArray(json
						.optJSONArray("reportLoadSuccessUrl"));
				bean.reportCloseNew = parseReportArray(
						json.optJSONArray("reportCloseUrl"));

				response.add(bean);
			}
			return response;
		} catch (Exception e) {
			// The error is logged under an empty tag, and the caller sees only the null result.
			Logger.log("", "" + e.getMessage());
			return null;
		}
	}

	/**
	 * advertType is not set by parseJson, so it must be assigned on the bean before this call or
	 * the model gets 0. reportBean points at this instance, so any later change to the bean shows
	 * through the model. The download URL becomes model.url.
	 */
	public AdvertModel getAiScanAdModel(AdTracker tracker) {
		AdvertModel model = new AdvertModel();
		model.advertType = advertType;
		model.reportBean=this;
		model.appName = appName;
		model.appPackageName = appPackageName;
		model.url = downUrl;
		model.channel = channel;
		model.tracker = tracker;
		return model;
	}

	/**
	 * The single imgUrl wins when it is non-empty. Otherwise the first entry of the multi-image
	 * list is used. For example, imgUrl "" with imgUrlList [a, b] returns a. With neither present,
	 * the result is null.
	 */
	public String getImageUrl() {
		if (!StringUtils.isEmpty(imgUrl)) {
			return imgUrl;
		} else if (imgUrlList != null && imgUrlList.size() > 0) {
			return imgUrlList.get(0);
		}
		return null;
	}

	/**
	 * 获得开屏UI类型，未知的cType为0
	 */
	public int getUiType() {
		// When parseJson found no "ctype" key, optInt left cType at 0, which falls through the
		// switch and stays 0.
		int uiType = 0;
		// For example, cType 5 gives 1, cType 2 gives 2, cType 3 gives 3, and cType 9 matches no
		// case and returns 0.
		switch (cType) {
		case 4:
		case 5:
		case 6:
		case 7:
			uiType = 1;
			break;
		case 2:
			uiType = 2;
			break;
		case 1:
		case 3:
			uiType = 3;
			break;
		}
		return uiType;
	}
}

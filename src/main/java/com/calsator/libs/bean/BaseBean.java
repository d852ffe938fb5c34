/*
 * Holds the fields shared by every ad model and the helpers that parse its tracking data from
 * JSON. It stores video play settings, touch coordinates and the size of the ad view. The static
 * parsers turn JSON arrays of URLs or checkpoint objects into Java arrays and lists, and return
 * null when there is no input. setCoordinateXY fills the down or the up coordinate set from a
 * MotionEvent, so a click is fully recorded only after it has been called once with each flag.
 */
package com.calsator.libs.bean;

import android.view.MotionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类 字段为各个广告模型公有字段
 *
 */
public class BaseBean implements Serializable {

	public int advertType;

	public int my_video_begin_time = 0;
	public String my_video_end_time = "0";
	public int my_video_play_first = 1;
	public int my_video_play_last = 0;
	public int my_video_type = 1;

	public float view_down_x;// click event down x.
	public float view_down_y;// click event down y.
	public float view_up_x;// click event up x.
	public float view_up_y;// click event up y.

	public float window_down_x;// click event down x.
	public float window_down_y;// click event down y.
	public float window_up_x;// click event up x.
	public float window_up_y;// click event up y.
	public int view_width;
	public int view_height;

	/**
	 * Returns null for a null or empty array, and also if reading an element throws, so callers
	 * get null rather than a zero-length array. Each element is converted to a string with
	 * optString, not type-checked.
	 */
	public static String[] parseReportArray(JSONArray jsonArray) {
		try {
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			String[] tempArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				tempArray[i] = jsonArray.optString(i);
			}
			return tempArray;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Works the same way as parseReportArray but builds a List, and gives null rather than an
	 * empty list.
	 */
	public static List<String> parseReportList(JSONArray jsonArray) {
		try {
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			List<String> tempList = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				tempList.add(jsonArray.optString(i));
			}
			return tempList;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 视频播放上报
	 */
	public static List<VideoPlayProgressBean> parseVideoPlayReport(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<VideoPlayProgressBean> listVideoPlayReport = new ArrayList<VideoPlayProgressBean>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws if an element is not an object. The catch below then
				// returns the checkpoints parsed so far instead of null, so one bad element at
				// index 2 leaves a list of two.
				JSONObject object = jsonArray.getJSONObject(i);
				VideoPlayProgressBean videoPlayProgressBean = new VideoPlayProgressBean();
				videoPlayProgressBean.urls = parseReportArray(object.optJSONArray("urls"));
				// optDouble yields NaN when "checkPoint" is missing, and the cast keeps it as
				// Float.NaN.
				videoPlayProgressBean.checkPoint = (float) object.optDouble("checkPoint");
				listVideoPlayReport.add(videoPlayProgressBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listVideoPlayReport;
	}

	/**
	 * 记录ActionDown或ActionUp时的坐标；屏幕坐标小于1时改用View内坐标
	 *
	 * @param event
	 *            MotionEvent
	 * @param isDown
	 *            while true , record coordinator at action down. or else record
	 *            coordinator at action up.
	 */
	public void setCoordinateXY(MotionEvent event, boolean isDown) {
		if (event == null)
			return;
		if (isDown) {
			window_down_x = event.getRawX();
			window_down_y = event.getRawY();
			view_down_x = event.getX();
			view_down_y = event.getY();
			// For example, if getRawX() is 0.5 and getX() is 120, then window_down_x becomes 120.
			// The x and y axes fall back independently of each other.
			if (window_down_x < 1) {
				window_down_x = view_down_x;
			}
			if (window_down_y < 1) {
				window_down_y = view_down_y;
			}
		} else {
			window_up_x = event.getRawX();
			window_up_y = event.getRawY();
			view_up_x = event.getX();
			view_up_y = event.getY();
			if (window_up_x < 1) {
				window_up_x = view_up_x;
			}
			if (window_up_y < 1) {
				window_up_y = view_up_y;
			}
		}
	}

}

/*
 * Turns a numeric error code into an immutable code-and-message pair. fromCode is the main entry:
 * it keeps the code for each listed value and attaches a message, which is empty for most of them.
 * Any other value is replaced by a single generic code, so getCode may not equal the argument that
 * was passed in.
 */
package com.calsator.libs.error;

/**
 * Error message
 */
public class AdError {
	private int code;
	private String message;

	public AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Each call builds a new AdError; no instances are cached.
	 */
	public static AdError fromCode(int code) {

		AdError adError;
		switch (code) {

			case 10001 :
				adError = new AdError(code, "");
				break;

			// service busy, please try again later.
			case 10002 :
				adError = new AdError(code,
						"服务前方拥挤，请稍后再试");
				break;

			case 10003 :
				adError = new AdError(code, "");
				break;
			case 10004 :
				adError = new AdError(code, "");
				break;
			case 10005 :
				adError = new AdError(code, "");
				break;
			case 10006 :
				adError = new AdError(code, "");
				break;
			case 10007 :
				adError = new AdError(code, "");
				break;

			// required parameters not empty.
			case 10008 :
				adError = new AdError(code, "必填参数不能为空");
				break;

			case 10009 :
				adError = new AdError(code, "");
				break;
			case 10010 :
				adError = new AdError(code, "");
				break;
			case 10011 :
				adError = new AdError(code, "");
				break;
			case 10012 :
				adError = new AdError(code, "");
				break;
			case 10013 :
				adError = new AdError(code, "");
				break;
			case 10014 :
				adError = new AdError(code, "");
				break;
			case 10015 :
				adError = new AdError(code, "");
				break;
			case 10016 :
				adError = new AdError(code, "广告位id或key为空,请检查参数id和key");
				break;
			case 10017 :
				adError = new AdError(code, "");
				break;

			case 10019:
				adError = new AdError(code, "加载已被销毁的Activity");
				break;
			case 10020:
				adError = new AdError(code, "");
				break;
			case 10021:
				adError = new AdError(code, "");
				break;
			// unknown codes are reported as 10018
			default:
				// For example, fromCode(99) returns code 10018 with the generic message. 10018
				// itself is not a listed case, so fromCode(10018) also lands here and gives the
				// same result.
				adError = new AdError(10018, "其他错误异常");
				break;
		}
		return adError;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

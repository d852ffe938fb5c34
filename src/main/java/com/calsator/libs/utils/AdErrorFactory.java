/*
 * Converts a request error code and message into an AdError, using AdError.fromCode when the
 * message is null or empty.
 */
package com.calsator.libs.utils;

import com.calsator.libs.error.AdError;

/**
 * 请求错误(code, msg)转成AdError；没有msg时用错误码的默认说明
 */
public class AdErrorFactory {

    public static AdError create(int code, String msg) {
        if (StringUtils.isEmpty(msg)) {
            return AdError.fromCode(code);
        }
        return new AdError(code, msg);
    }
}

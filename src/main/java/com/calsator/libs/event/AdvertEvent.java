/*
 * Both fields are final, but the data array is stored and returned as given, not copied, so
 * callers share one array.
 */
package com.calsator.libs.event;

/**
 * 下载/安装事件，data为要上报的url；advertType：1开屏 2banner 3插屏 4激励视频 5原生
 */
public class AdvertEvent {
    private final int advertType;
    private final String[] data;

    public AdvertEvent(int advertType, String[] data) {
        this.advertType = advertType;
        this.data = data;
    }

    public int getAdvertType() {
        return advertType;
    }

    public String[] getData() {
        return data;
    }
}

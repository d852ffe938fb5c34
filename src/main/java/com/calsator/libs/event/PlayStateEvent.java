/*
 * Mutable type-and-message pair for reward-video playback state; an unset type stays 0, which is
 * outside the listed codes.
 */
package com.calsator.libs.event;

/**
 * 激励视频播放状态：4点击 5关闭 6播放完成 7加载完成 8奖励
 */
public class PlayStateEvent {
    private int type;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

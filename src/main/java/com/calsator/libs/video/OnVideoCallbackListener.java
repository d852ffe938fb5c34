package com.calsator.libs.video;

/**
 * Callbacks of QYVideoView, all on the main thread.
 */
public interface OnVideoCallbackListener {

    /** Playback started, first time or after a pause. */
    void onStart();

    /** Playback paused. */
    void onPause();

    /**
     * Sent before the view resizes its texture; width and height may be 0.
     */
    void onVideoSize(int width, int height);

    /** The video is prepared; playback follows unless it was paused meanwhile. */
    void onVideoLoadSuccess();

    /**
     * Ticks while playing, and once more with 100 at the end.
     *
     * @param percent     played share, 0 to 100
     * @param secondsLeft whole seconds left to play
     * @param totalSec    whole seconds of the video
     */
    void onProgress(int percent, int secondsLeft, int totalSec);

    /**
     * Comes right after the final onProgress with 100.
     */
    void onCompletion();

    /** The video area was tapped. */
    void onClick();

    /**
     * The player is already released. msg is an exception message or "what=..., extra=...".
     */
    void onError(String msg);
}

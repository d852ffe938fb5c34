package app.sdk.core.base;

import com.garbefen.topflowengine.entity.ErrorMessage;

/**
 * The engine's one error rule. mapError tells an adapter what to do with a network's error code:
 * the result's errorCode is REPORT (give the error to the caller) or RESTART (try the next
 * platform), its errorMessage the text to forward.
 * Only errors that no other platform would mend are reported: the Activity is already destroyed
 * (10019) or the ad slot is not opened (18006). Any other error (no fill, timeout, no network, a
 * network's own fault) restarts, as another platform may still fill the slot.
 */
public class ErrorCodeMapper {

    /**
     * These are the errorCode of the returned ErrorMessage, never a network's own code.
     */
    public static final int RESTART = 0;
    public static final int REPORT = 1;

    /**
     * Only exact matches report. Any other code, including 0 or a negative one, gives RESTART.
     */
    public static ErrorMessage mapError(int code) {
        switch (code) {
            case 10019:
                return new ErrorMessage(REPORT, "加载已被销毁的Activity");
            case 18006:
                return new ErrorMessage(REPORT, "请联系管理员开通此广告位");
            default:
                return new ErrorMessage(RESTART, "广告加载失败");
        }
    }
}

/*
 * Requests a native ad, keeps the first parsed FlashBean, and later renders it in a MediaAdView.
 * loadAd first checks the id with SdkValidator, then asks AdLoader for an ad at the image size
 * from AdParameter. On success it stores mBean, reports load success and calls onAdSuccess; on
 * failure it reports a timeout or a load error and calls onAdError. showAd does nothing until
 * mBean is set, so it must follow a successful load. onPause, onResume and onDestroy forward to
 * the video of the view built by showAd and do nothing before it exists.
 */
package com.calsator.libs.opens;

import android.content.Context;
import android.view.ViewGroup;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.error.AdError;
import com.calsator.libs.loader.AdLoadCallback;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.net.NetClient;
import com.calsator.libs.open.AdParameter;
import com.calsator.libs.open.QYNativeListener;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.splash.MediaAdView;
import com.calsator.libs.utils.AdErrorFactory;

import java.util.List;

/**
 * 信息流广告：loadAd请求广告，showAd由MediaAdView渲染，渲染好的view经onRenderSuccess交给调用方
 */
public class MQYNativeAd {
    private Context context;
    private String id;
    private String key;
    private QYNativeListener listener;
    private boolean expressStyle;
    private AdParameter mAdParameter;
    private String adType;
    private ViewGroup viewGroup;
    private MediaAdView mAdView;
    private FlashBean mBean;

    /**
     * One-shot guards, so each kind of load report is sent at most once per MQYNativeAd instance,
     * however often loadAd is called.
     */
    private boolean isReportLoadSuccessHaved = false;
    private boolean isReportTimeOutHaved = false;
    private boolean isReportLoadErrorHaved = false;

    public MQYNativeAd(Context context, String id, String key, QYNativeListener listener, boolean expressStyle, AdParameter adParameter, String adType) {
        this.context = context;
        this.id = id;
        this.key = key;
        this.listener = listener;
        this.expressStyle = expressStyle;
        this.mAdParameter = adParameter;
        this.adType = adType;
    }

    /**
     * Sends the load-error report for advertType 5 at most once; later calls return early.
     */
    private void reportLoadErrorAd(String errorCode) {
        // 上报加载失败
        if (isReportLoadErrorHaved) {
            return;
        }
        isReportLoadErrorHaved = true;
        new AdTracker(5).reportLoadError(errorCode);
    }

    /**
     * Needs mBean to be set; a call before a bean is parsed returns without setting the flag, so a
     * later call can still send the report.
     */
    private void reportLoadSuccessAd() {
        // 上报广告加载成功
        if (isReportLoadSuccessHaved || mBean == null) {
            return;
        }
        isReportLoadSuccessHaved = true;
        new AdTracker(5).reportLoadSuccess(mBean);
    }

    /**
     * Timeout counterpart of reportLoadErrorAd, with its own flag, so a timeout and a load error
     * can each be reported once on the same instance.
     */
    private void reportTimeOutAd(String errorCode) {
        // 上报超时
        if (isReportTimeOutHaved) {
            return;
        }
        isReportTimeOutHaved = true;
        new AdTracker(5).reportTimeOut(errorCode);
    }

    public void loadAd() {
        // A non-null AdError stops the load before any request; the error goes only to the
        // listener and nothing is sent to the tracker.
        AdError error = SdkValidator.verify(id);
        if (error != null) {
            if (listener != null) {
                listener.onAdError(error.getCode(), error.getMessage());
            }
            return;
        }

        // A size of zero by zero is sent when no AdParameter was given.
        int adWidth = 0;
        int adHeight = 0;
        if (mAdParameter != null) {
            adWidth = mAdParameter.getImgAcceptedWidth();
            adHeight = mAdParameter.getImgAcceptedHeight();
        }
        AdLoader.getInstance().loadNativeAd(id, key, adWidth, adHeight, new AdLoadCallback() {
            @Override
            public void onSuccess(int reqType, String json) {
                // Only the first bean is used. A null or empty parse result maps to error 10010
                // and leaves mBean null, so a later showAd does nothing.
                List<FlashBean> beans = FlashBean.parseJson(json);
                mBean = beans == null || beans.isEmpty() ? null : beans.get(0);
                if (mBean == null) {
                    notifyError(AdError.fromCode(10010));
                    return;
                }
                // Success is reported before onAdSuccess is called.
                reportLoadSuccessAd();
                if (listener != null) {
                    listener.onAdSuccess();
                }
            }

            @Override
            public void onError(int reqType, int code, String msg) {
                // -103 表示请求超时
                if (code == NetClient.CODE_TIMEOUT) {
                    reportTimeOutAd(String.valueOf(code));
                } else {
                    reportLoadErrorAd(String.valueOf(code));
                }
                notifyError(AdErrorFactory.create(code, msg));
            }
        });
    }

    /**
     * With a null listener the error is dropped.
     */
    private void notifyError(AdError error) {
        if (listener != null) {
            listener.onAdError(error.getCode(), error.getMessage());
        }
    }

    /**
     * 渲染广告；view的宽高取AdParameter的模板宽高，由调用方在onRenderSuccess里加入容器
     */
    public void showAd(ViewGroup viewGroup) {
        // Without a loaded bean the call is ignored and no error callback is made.
        if (mBean == null) {
            return;
        }
        this.viewGroup = viewGroup;
        // Without an AdParameter the view fills the parent's width and wraps its content's height.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mAdParameter != null) {
            width = mAdParameter.getExpressViewAcceptedWidth();
            height = mAdParameter.getExpressViewAcceptedHeight();
        }
        // Each call builds a new MediaAdView, and that newest view is the one onPause, onResume
        // and onDestroy act on.
        mAdView = new MediaAdView(context, null);
        mAdView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // bindAd receives the listener, so render callbacks come from MediaAdView and not from
        // this class.
        mAdView.bindAd(mBean, listener);
    }

    /**
     * Does nothing before showAd has built the view.
     */
    public void onPause() {
        if (mAdView != null) {
            mAdView.pauseVideo();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resumeVideo();
        }
    }

    public void onDestroy() {
        if (mAdView != null) {
            mAdView.releaseVideo();
        }
    }
}

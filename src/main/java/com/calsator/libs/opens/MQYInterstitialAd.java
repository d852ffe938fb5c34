/*
 * Wraps one interstitial ad. loadAd checks the id, asks the shared AdLoader for an interstitial,
 * keeps the first parsed bean and tells the listener whether the load worked. showAd then starts a
 * dialog activity with that bean. While shown, the instance listens on the default EventBus and
 * turns event types 4, 6 and 5 into click, ready and close callbacks, and it unregisters on the
 * first close. The success, timeout and error reports each go out at most once per instance,
 * guarded by their flags. showAd does nothing until onSuccess has stored a bean.
 */
package com.calsator.libs.opens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.error.AdError;
import com.calsator.libs.event.AdEventBean;
import com.calsator.libs.loader.AdLoadCallback;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.net.NetClient;
import com.calsator.libs.open.QYInterstitialListener;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.ui.activity.DialogAdvertActivity;
import com.calsator.libs.utils.AdErrorFactory;
import com.calsator.libs.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 插屏广告
 */
public class MQYInterstitialAd {
    /**
     * When this is "interstitialImg" or "interstitialVideo", falsifiedData overwrites fields of
     * each loaded bean. Any other value, or none, leaves the bean as parsed.
     */
    private String adType;
    private QYInterstitialListener listener;
    /**
     * Replaced only by a successful response that holds a non-empty list, and never cleared, so a
     * later failed load leaves the earlier bean for showAd to display.
     */
    private FlashBean mBean;
    private Context context;

    private String id;
    private String key;
    /**
     * Passed unchanged to the loader. The constructors without a size pass 0 and 0.
     */
    private int width, height;
    /**
     * The report flags are never reset, so a second loadAd on the same instance sends no further
     * report of a kind already sent.
     */
    private boolean isReportLoadSuccessHaved = false;
    private boolean isReportTimeOutHaved = false;
    private boolean isReportLoadErrorHaved = false;
    /**
     * Stops duplicate close events from reaching the listener. showAd resets it so each show can
     * close once.
     */
    private boolean isClose = false;

    /**
     * The shorter constructors delegate to the full one with a size of 0 by 0 and/or an adType for
     * which falsifiedData changes nothing.
     */
    public MQYInterstitialAd(Context activity, String id, String key, QYInterstitialListener listener) {
        this(activity, id, key, listener, 0, 0, "");
    }

    public MQYInterstitialAd(Context activity, String id, String key, QYInterstitialListener listener, int width, int height) {
        this(activity, id, key, listener, width, height, "");
    }

    public MQYInterstitialAd(Context activity, String id, String key, QYInterstitialListener listener, String adType) {
        this(activity, id, key, listener, 0, 0, adType);
    }

    /**
     * The context may be an Activity or not. showAd adds FLAG_ACTIVITY_NEW_TASK in the second
     * case.
     */
    public MQYInterstitialAd(Context activity, String id, String key, QYInterstitialListener listener, int width, int height, String adType) {
        this.width = width;
        this.height = height;
        this.context = activity;
        this.id = id;
        this.key = key;
        this.listener = listener;
        this.adType = adType;
    }

    /**
     * 造假数据
     */
    private void falsifiedData() {
        // A null or empty adType means the parsed bean is used as is.
        if (TextUtils.isEmpty(adType)) {
            return;
        }
        // The image case sets the image URL, landing page and deep link. The video case also sets
        // creativeType to video, so the media check in onSuccess then looks at videoUrl and not
        // the image URL.
        if (TextUtils.equals(adType, "interstitialImg")) {
            mBean.imgUrl = "https://img1.360buyimg.com/pop/jfs/t1/164918/40/2138/87131/5ffc36faEec21d770/7f9ec0c09237fb8b.jpg";
            mBean.ldp = "https://ccc-x.jd.com/dsp/nc?ext=aHR0cHM6Ly9wcm8ubS5qZC5jb20vbWFsbC9hY3RpdmUvM3RqQWVQUjRSTmJ5eFVTS2E3b2dLS21hVnR0by9pbmRleC5odG1sP2lubmVyQW5jaG9yPTEwMDAxMTQ3MDMyNiZmb2N1cz0yJlBUQUc9MTcwNTEuOS4xJmFkX29kPTE&log=E-ahbxZ_IvcDGFAFN134FDDPYiMZm92ltIcHC64fJoyJycTt07ehM5lMfzQabiLfNJXcvluuVJkoHvasvtt-ssZs6rSGXSCupdVCqg1sdJYv9ghirdEUtDcyVXvkwvPqFn1iV5uq7lpLr8nHTP8Bp8Fwmy4eNoVfhZXINTLozlqWBNI4x9PPDbjSs9rRVqsOsyq2kXFGpF2vqi6eRUVhigDRMEQqlGvzoQtz3LEtpZEU0pfGBk7Nb_GN_aMROH3DkfKFQ7X0Fu359I_2NXAEh2tUyLpl9q_s-hAj-q1jcauQA07kPR9q4BDATOODJfxdfwS9dsoEL_PofmtR7XbwpEmMWj2jfsVC5oqvOsXn2WlI5pq-ln8CTNSX3uqfaXA8K_GlygfSnPsYtfVZDFi1y5hoKZcaHjjIEel9hsWuLG5p19vV-D3ySPsZJhsFQyxkRu2BRPMhEMjRbldylh4sbbEijdSfOnKUB0n6Lb7WU6vxYK6ZDNuhmnK34SAHVOHorUlT-m7TlggrAisnK6YH21y61gZpMfOnFa9vufLoJb7i1s2y24EHZW2bXYlTXLUN4eDvQ_t9Qn0z43G1-2j4ngo8A6SYiHrHEI_w2Azd7_AuUjsUbNnRY2P3If_auj-ro3k3b8cQWpBbN-gj7EFDLTY5DPjFiG-PH8NwhL-7NZT9aBQmJgv6rzqXAMy0ug3D&v=404&kms_v=323_a1";
            mBean.deepLink = "openapp.jdmobile://virtual?params=%7B%22SE%22%3A%22ADC_7yz9LmtW00jhYlwWzvV3VzFM65ld9o2WNoxHrF7o1gdhh2YNU%2BUdtV0J9pwRONnRvs43a%2BS6zqlhqxXhsNaQPG3KLWH%2BsgnBEAZ3oBvMS%2FJO5JMGEt%2FbzwgqP8xEuxYwTtUxdumsRDW4LPdzEiiz13Lmrr%2B9mYktanhFPr0yF%2Bk%3D%22%2C%22action%22%3A%22to%22%2C%22category%22%3A%22jump%22%2C%22des%22%3A%22getCoupon%22%2C%22ext%22%3A%22%7B%5C%22ad%5C%22%3A%5C%22%5C%22%2C%5C%22ch%5C%22%3A%5C%22%5C%22%2C%5C%22shop%5C%22%3A%5C%22%5C%22%2C%5C%22sku%5C%22%3A%5C%22%5C%22%2C%5C%22ts%5C%22%3A%5C%22%5C%22%2C%5C%22uniqid%5C%22%3A%5C%22%7B%5C%5C%5C%22material_id%5C%5C%5C%22%3A%5C%5C%5C%223252352906%5C%5C%5C%22%2C%5C%5C%5C%22pos_id%5C%5C%5C%22%3A%5C%5C%5C%224753%5C%5C%5C%22%2C%5C%5C%5C%22sid%5C%5C%5C%22%3A%5C%5C%5C%22306_52ed3088af9b4a5a8a6424a9988d4354_1%5C%5C%5C%22%7D%5C%22%7D%22%2C%22kepler_param%22%3A%7B%22channel%22%3A%222e3b9ecfb3a1465badbbbeb48df4140c%22%2C%22source%22%3A%22kepler-open%22%7D%2C%22m_param%22%3A%7B%22jdv%22%3A%22238571484%7Cfancyjdadx%7Ct_1001802371_3252352906_4753%7Cadrealizable%7C_2_app_0_1e48b21ab17745aea5a3121396b7cd27-p_4753%22%7D%2C%22sourceType%22%3A%22adx%22%2C%22sourceValue%22%3A%22fancyjdadx_306%22%2C%22url%22%3A%22https%3A%2F%2Fccc-x.jd.com%2Fdsp%2Fnc%3Fext%3DaHR0cHM6Ly9wcm8ubS5qZC5jb20vbWFsbC9hY3RpdmUvZkNkaTFEY2dodDRqVGpSSmZOd05STnJZeURxL2luZGV4Lmh0bWw_YmFiZWxDaGFubmVsPXR0dDMmUFRBRz0xNzA1MS45LjEmaW5uZXJBbmNob3I9MTAwMDE1MzUyODM2JmZvY3VzPTImYWRfb2Q9MQ%26log%3D1O13Yo8OHUHYauoqas60azqUF3QUlmiWUHq9kNRlcKMPatbx1-O7Mi5yboDTIbBTNs4sIWiH-_sTH8_oZ7WGFOtqDbB6gvSJ23vxfsHf1WQCPItr0VWwHF-n0gBte8YqQxc0Bo5xyOGDO4Lp5XtDuV6eZrItPcpElbuFps9ve6He8Upubr9-6aHu1bSjUtOYEvUyF9DaB3Z2dxgdp45zWnIq8qfxKnQEpSMM830Uck5su2XVgZwWNXkPI9txzao9ZGVb-c1eT4bl2kq_rWCGPylmsd1B3XWYi62oenYjfTwyOT4tj0TFjZ61Wgu-CXFARWiXQoffjLVXssPl4Av06WpVWhgSYFDFYw3Qil-mck0loYxBwvN9Fb-V5c6AROPK6GQsE5S6UAoydDt0QM6PzQ_ZJFNZ8BjE-a9dLR1rI0blQn0f2KRpvDHqsJiYZSPaINIwVh0m_kgV1R3YIWjjarRcDx-UN1ZxjFu8INhCp8X1mTV-fjFRW_70hJLSlwNlR3dEFd6bI_UHo2cJqq-AkyFPd39dK4wOwHXg7ap7Brb0DIAxtgKC2GT4LO1iwHng1SXUaDTU8b2q5rR3tksYx3YXq6antCyd7g1VtkqfgFFBLPGYFgII--kzDA9xSyBeS1XsFI_PzvLH45wYLEunRnWjkB9kn7a7jNk12Wu7_k0KBXwqjRH0gysGk7vU1l8NsR59VLTu7nxO2KJXJL_r9w%26v%3D404%26kms_v%3D280_a1%26SE%3D1%22%7D%0A";

        } else if (TextUtils.equals(adType, "interstitialVideo")) {
            mBean.videoCoverUrl = "https://image.uczzd.cn/?id=8567170048879702876";
            mBean.videoUrl = "http://video-ad.sm.cn/ba2ae160602e465da986b63103e35775/5a3fbb0421c140e89236a6896cbe6547-51705be5b0f7cf3e4f804a6396d4aeb0-ld.mp4";
            mBean.iconUrl = "https://image.uczzd.cn/?id=2297938534936209484";
            mBean.ldp = "https://ic.codemao.cn/page/ss11kel7r9?utm_source=shangwu&utm_term=ucxinxiliu&utm_content=youjuzhangquanling4&uctrackid=10225683660070566431%0957769340%09dmp%5F%2D5567565185232329521";
            mBean.creativeType = FlashBean.CREATIVE_TYPE_VALUE_VIDEO;
        }
    }


    /**
     * 异常上报
     */

    private void reportTimeOutAd(String code) {
        if (isReportTimeOutHaved) {
            return;
        }

        AdTracker adTracker = new AdTracker(3);
        // The flag is set before the report call, so a report that throws is not tried again.
        isReportTimeOutHaved = true;

        adTracker.reportTimeOut(code);
    }

    private void reportLoadErrorAd(String code) {
        if (isReportLoadErrorHaved) {
            return;
        }

        AdTracker adTracker = new AdTracker(3);
        isReportLoadErrorHaved = true;

        adTracker.reportLoadError(code);
    }


    /**
     * The flag is set only when a bean exists, so a call made before any bean is stored leaves the
     * success report still open.
     */
    private void reportLoadSuccessAd() {
        if (isReportLoadSuccessHaved) {
            return;
        }
        AdTracker adTracker = new AdTracker(3);
        if (mBean != null) {
            isReportLoadSuccessHaved = true;
            adTracker.reportLoadSuccess(mBean);
        }
    }


    public void loadAd() {
        // A failed validation goes straight to the listener's onAdError and no request is made.
        AdError error = SdkValidator.verify(id);

        if (error != null) {
            if (listener != null) {
                listener.onAdError(error.getCode(), error.getMessage());
            }
            return;
        }

        AdLoader.getInstance().loadInterstitialAd(id, key, width, height, new AdLoadCallback() {

            private AdEventBean eventBean;


            // Forwards type 1 as success and type 2 as error to the listener, and does nothing
            // without a listener.
            private void notifyLoadResult(int status, String message, AdError error) {
                if (listener == null) {
                    return;
                }
                if (null == eventBean) {
                    eventBean = new AdEventBean();
                }
                eventBean.setType(status);
                eventBean.setMessage(message);

                // A status other than 1 or 2 notifies nothing. Status 2 needs a non-null error, or
                // the getCode call fails.
                switch (status) {
                    case 1:
                        listener.onAdSuccess();
                        break;
                    case 2:
                        listener.onAdError(error.getCode(), error.getMessage());
                        break;
                }
            }

            @Override
            public void onError(int reqType, int code, String message) {
                // -103 counts as a timeout. Every other code is reported as a load error. Either
                // way the report carries the error code.
                if (code == NetClient.CODE_TIMEOUT) {
                    reportTimeOutAd(String.valueOf(code));
                } else {
                    reportLoadErrorAd(String.valueOf(code));
                }
                // The loader's code and message are turned into the AdError that the listener
                // receives.
                notifyLoadResult(2, message, AdErrorFactory.create(code, message));
            }

            @Override
            public void onSuccess(int reqType, String json) {
                // Only the first parsed bean is used. Any further beans are ignored.
                List<FlashBean> beans = FlashBean.parseJson(json);
                if (beans != null && !beans.isEmpty()) {
                    mBean = beans.get(0);
                    if (mBean != null) {
                        // falsifiedData runs before the success report and the media check, so the
                        // replaced values are the ones reported and checked.
                        falsifiedData();
                        //加载上报
                        reportLoadSuccessAd();

                        // For example, a video creative with an empty videoUrl has already been
                        // reported as loaded and stays in mBean, yet the listener gets error
                        // 10010.
                        boolean isVideo = mBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO;


                        if (isVideo ? !StringUtils.isEmpty(mBean.videoUrl) : !StringUtils.isEmpty(mBean.getImageUrl())) {
                            notifyLoadResult(1, null, null);
                            return;
                        }
                    }
                }
                // Reached on a null or empty list, a null first bean, or a missing video or image
                // URL.
                notifyLoadResult(2, "无数据", AdError.fromCode(10010));
            }
        });
    }

    /**
     * Events are delivered on the main thread, and only between the register call in showAd and
     * the first close.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(AdEventBean event) {
        if (null == event) {
            return;
        }
        if (null == listener) {
            return;
        }
        // Any other event type is ignored.
        switch (event.getType()) {
            case 4:
                listener.onAdClick();
                break;
            case 6:
                listener.onAdReady();
                break;
            case 5:
                // Unregistering here pairs with the register in showAd. A later close event for
                // the same show is dropped by the flag.
                if (!isClose) {
                    listener.onAdClose();
                    isClose = true;
                    EventBus.getDefault().unregister(this);
                }
                break;
        }
    }


    /**
     * Does nothing until a load has set mBean. Each call registers for bus events, unless a show
     * that has not closed yet already did, before starting the dialog activity.
     */
    public void showAd(boolean fullScreen) {
        if (mBean == null) {
            return;
        }
        isClose = false;
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Intent intent = new Intent(context, DialogAdvertActivity.class);
        intent.putExtra("bean", mBean);
        intent.putExtra("isFullScreen", fullScreen);//是否是全屏
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}

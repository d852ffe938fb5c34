package com.calsator.libs.opens;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.event.AdEventBean;
import com.calsator.libs.error.AdError;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.loader.AdLoadCallback;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.net.NetClient;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.splash.AdBannerView;
import com.calsator.libs.open.AdParameter;
import com.calsator.libs.open.QYBannerListener;
import com.calsator.libs.utils.AdErrorFactory;

import java.util.List;

public class MQYBannerAd {
    private Context context;
    private String id;
    private String key;
    private AdBannerView mAdView;
    private QYBannerListener listener;
    private ViewGroup viewGroup;
    private boolean isHideClose;
    private AdParameter mAdParameter;
    private FlashBean mBean;

    private boolean isReportLoadSuccessHaved = false;
    private boolean isReportTimeOutHaved = false;
    private boolean isReportLoadErrorHaved = false;
    private String adType;

    public MQYBannerAd(Context context, String id, String key , QYBannerListener listener) {
        this(context, id, key, listener, true, null);
    }

    public MQYBannerAd(Context context, String id,String key, QYBannerListener listener, boolean isHideClose) {
        this(context, id,key, listener, isHideClose, null);
    }

    public MQYBannerAd(Context context, String id, String key, QYBannerListener listener, boolean isHideClose, AdParameter adParameter) {
        this(context, id,key, listener, isHideClose, adParameter, "");
    }

    public MQYBannerAd(Context context, String id,String key,  QYBannerListener listener, boolean isHideClose, AdParameter adParameter, String adType) {
        this.context = context;
        this.id = id;
        this.key = key;
        this.listener = listener;
        this.isHideClose  = isHideClose;
        this.mAdParameter = adParameter;
        this.adType = adType;
    }

    /**
     * 按 adType 用固定素材替换广告数据
     */
    private void falsifiedData() {
        if (TextUtils.isEmpty(adType)) {
            return;
        }

        if (TextUtils.equals(adType, "bannerImg")) {
            mBean.imgUrl = "http://m.360buyimg.com/babel/jfs/t1/165179/9/8485/106330/603c5f02E210cc820/f08a3ad5ff2e0bc7.png";
            mBean.ldp = "https://ccc-x.jd.com/dsp/nc?ext=aHR0cDovL3JlLm0uamQuY29tL2xpc3QvaXRlbS8xMzU0LTY2NDc3ODAwMTYyLmh0bWw_cmVfZGNwPTQ2dHJxbXZJUjVrM25mMFBDc1dBQ0VLLW1EN2FjZHY5M2ZXeXN4YUhzajBSY1FnWDQ3THVleTBGeEwtRENreWcyUlRvNFN4b0NfNE9BT1FvcUd0RHJoSHd4Z0R0QjhnVVF4R0RSMUEwSnFrRjJzdGp3ZkxGWjc2clZXUzFUQkMxOHJyY2FWUHVnemJoOU9tRlBGT2tMV3FTeENBNk1oSDYyM2kzbG91Nnc0NTlGdHdGT1ZPRlJxajR2ckRZMmRNTzhwQjFxWHlqcUtSN0dKV0RjcFBSUDhFd0dXTXpKbVNxNXIwY2l4SmROYl9ONUFuWm16blkmYWRfb2Q9MQ&log=9BjtiOBz5Ij7iT02AexkvQ1m5o6L7or1n7vThZ0SFK4zIQO6fcAdOIGw7Bdhj1WZhrLGIIHvymgaLXyKWuWDUoKQlHC59kK4-OmwrIgWSivFbIgbbhjBOXehbEEkqrDSLovuLaKsOq_vb6Y893fpOFd3ZH4v738yMUNFaKxAhBxSH-RHj_zKjzEd-ncUQdmqxxgurDq3EKF1jeHx5u8KhjB87JsSBSpam5wlZtoa0tccGwBbynevjdQghBs8wz8bAV5xlZkthYPS5RxJwAzoVBrHkAsGwJ6jxL0RGJmlHQZv6noJmUjrUN1M47uOidwGKVsf6qA9HM8klQjQQLxkMajAIP-LYp4GdMa8mHIL9-lMTOijXR65Vbn1MTT4coDwnADfHgtcLYU3GPn3cu4UbsHjK9bCnnEryEadUj0AT8-Lke1KJCWYSxdsnvCgDUNZK5YUilt9htHBrKJjd572YhgWExDrbKq5f0rVcBO5oq8qgF0WjVIRC7Lo6rth6BqrWnum4arQ--4dlsFVfBFx7GRz-T4BW7RpFhkOgtLKUPhideC4Kq73499OI1uroAhLDlebiA1GmiNG2rgbz8LCqULUY-ktqo42CClAebJCulo&v=404&kms_v=323_a1";
            mBean.deepLink = "openapp.jdmobile://virtual?params=%7B%22SE%22%3A%22ADC_%2F5oq6MiE4MIMqA%2BulgRTcm%2FGboxeqlPV9cV80QUHCtVvZGMQvNk5XJh%2BMe3qNcKXk9wL4%2BC9Xh820%2BWDNbIVfHi9NLwfJNNSOzb92L%2BFi7IRKX0RSkTcjYF9AIy5znYo0%2BaqWOPraKRerSxfHulB5XTW2Di1pCPzihQJ5RTsNEk%3D%22%2C%22action%22%3A%22to%22%2C%22category%22%3A%22jump%22%2C%22des%22%3A%22getCoupon%22%2C%22ext%22%3A%22%7B%5C%22ad%5C%22%3A%5C%22%5C%22%2C%5C%22ch%5C%22%3A%5C%22%5C%22%2C%5C%22shop%5C%22%3A%5C%22%5C%22%2C%5C%22sku%5C%22%3A%5C%22%5C%22%2C%5C%22ts%5C%22%3A%5C%22%5C%22%2C%5C%22uniqid%5C%22%3A%5C%22%7B%5C%5C%5C%22material_id%5C%5C%5C%22%3A%5C%5C%5C%223259533977%5C%5C%5C%22%2C%5C%5C%5C%22pos_id%5C%5C%5C%22%3A%5C%5C%5C%224753%5C%5C%5C%22%2C%5C%5C%5C%22sid%5C%5C%5C%22%3A%5C%5C%5C%22306_024a87788cdc44bb9f7114036d1e0b7f_1%5C%5C%5C%22%7D%5C%22%7D%22%2C%22kepler_param%22%3A%7B%22channel%22%3A%222e3b9ecfb3a1465badbbbeb48df4140c%22%2C%22source%22%3A%22kepler-open%22%7D%2C%22m_param%22%3A%7B%22jdv%22%3A%22238571484%7Cfancyjdadx%7Ct_1001802371_3259533977_4753%7Cadrealizable%7C_2_app_0_bc53a47cb85b4a44916574c4d64f66d3-p_4753%22%7D%2C%22sourceType%22%3A%22adx%22%2C%22sourceValue%22%3A%22fancyjdadx_306%22%2C%22url%22%3A%22https%3A%2F%2Fccc-x.jd.com%2Fdsp%2Fnc%3Fext%3DaHR0cHM6Ly9wcm8ubS5qZC5jb20vbWFsbC9hY3RpdmUvMjJIWlZUS2hWWVB2VEdVYjRDTlhKd2MxaDRKRi9pbmRleC5odG1sP1BUQUc9MTcwNTEuOS4xJmFkX29kPTE%26log%3DfMUuYo8RMJtjmCTWJ4jHJ8ZkNZ_RcptdV4q5Hk15XwpXzn34L6PsV_o79s-nqHlRoDHPA40yU_4wD9dksl7OoirQBPajRGsGD7mkDD6d9JvuaxBue79A8rb94KK1RrqQ5c-4vxHDQgvMeh1dPoocYRWIcXGsFBl6Y7Ifa6b8hGzkjkSJ1ePrev5R6FFQNbOm8QLR3PbBokeFDpdDH4uJFBAig-SLUQTghc-qU9azY8t6ruzHYenGJDegZfbQSsgBtJLkes6g_WPtflsjLXKr5jJLtN4RcQ6UJkrq-x8VN9XTkISZqnZ8RJmcl-k_TlfQx0a54EYIqjiRmN5ilxtElb4oidL6qdMFMdTVDVWuZ3LvOvLszXiEEj7FXOfPaFKxonubgJVsNqC4SosYACOePl0d1R_cO3Zlvtgk-KbDiVLnJPO54-p5tqaQwmESp5sVBxAVNLOwA2mrzDNdueMgUyGah7wA1RSKC9K1dIhnnDA651LqLfNYg5cYhz9CGAejusIj9eZ2Rcljsda9-6BtHpSumt9jOCVDvyY4gwJI8nCpkPHtf3FZdRi3M_boACmBoF08LoCm-px_35Rmuq36PQjHaeduIzlgIdjAU-hwUEiGLNJP_fkFmyXNdTWI3z5IqzKO2f3p4iBtdInWt029Lh0wOAExtMeKmEsj3mwJi5_0F6AAZ4lNy1xaReAxoV9F7i5yyVimgFp8Q5-psmrNPQ%26v%3D404%26kms_v%3D280_a1%26SE%3D1%22%7D%0A";
        }
    }

    private void initView() {
        mAdView = new AdBannerView(context, null);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mAdParameter != null) {
            width = mAdParameter.getExpressViewAcceptedWidth();
            height = mAdParameter.getExpressViewAcceptedHeight();
        }

        mAdView.setAdParameter(mAdParameter);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        mAdView.setLayoutParams(layoutParams);
    }


    private void reportLoadErrorAd(String errorCode) {
        // 上报加载失败
        if (isReportLoadErrorHaved) {
            return;
        }
        AdTracker adTracker = new AdTracker(2);
        isReportLoadErrorHaved = true;
        adTracker.reportLoadError(errorCode);
    }

    private void reportLoadSuccessAd() {
        // 上报广告加载成功
        if (isReportLoadSuccessHaved) {
            return;
        }
        AdTracker adTracker = new AdTracker(2);
        if (mBean != null) {
            isReportLoadSuccessHaved = true;
            adTracker.reportLoadSuccess(mBean);
        }
    }

    private void reportTimeOutAd(String errorCode) {
        // 上报超时
        if (isReportTimeOutHaved) {
            return;
        }
        AdTracker adTracker = new AdTracker(2);
        isReportTimeOutHaved = true;
        adTracker.reportTimeOut(errorCode);
    }

    public void loadAd() {
        AdError error = SdkValidator.verify(id);
        if (error != null) {
            if (listener != null) {
                listener.onAdError(error.getCode(), error.getMessage());
            }
            return;
        }

        // 主动触发广告请求
        int adWidth = 0;
        int adHeight = 0;
        if (mAdParameter != null) {
            adWidth = mAdParameter.getImgAcceptedWidth();
            adHeight = mAdParameter.getImgAcceptedHeight();
        }
        AdLoader.getInstance().loadBannerAd(id, key, adWidth, adHeight, new AdLoadCallback() {

            private AdEventBean eventBean;

            @Override
            public void onSuccess(int reqType, String json) {
                List<FlashBean> beans = FlashBean.parseJson(json);
                if (beans == null || beans.isEmpty()) {
                    notifyLoadResult(2, "无数据", AdError.fromCode(10010));
                    return;
                }
                mBean = beans.get(0);
                if (mBean == null) {
                    notifyLoadResult(2, "无数据", AdError.fromCode(10010));
                    return;
                }

                falsifiedData();
                reportLoadSuccessAd();

                notifyLoadResult(1, null, null);
            }

            @Override
            public void onError(int reqType, int code, String msg) {
                // -103 表示请求超时
                if (code == NetClient.CODE_TIMEOUT) {
                    reportTimeOutAd(String.valueOf(code));
                } else {
                    reportLoadErrorAd(String.valueOf(code));
                }
                notifyLoadResult(2, msg, AdErrorFactory.create(code, msg));
            }

            // 状态 1 为加载成功，2 为加载失败
            private void notifyLoadResult(int status, String msg, AdError error) {
                if (listener == null) {
                    return;
                }

                if (eventBean == null) {
                    eventBean = new AdEventBean();
                }

                eventBean.setType(status);
                eventBean.setMessage(msg);
                switch (status) {
                    case 1:
                        listener.onAdSuccess();
                        break;
                    case 2:
                        listener.onAdError(error.getCode(), error.getMessage());
                        break;
                }
            }
        });
    }

    public void showAd(ViewGroup viewGroup) {
        if (mBean == null) {
            return;
        }
        this.viewGroup = viewGroup;
        initView();
        mAdView.bind(mBean, isHideClose, new QYBannerListener() {

            @Override
            public void onAdReady() {
                MQYBannerAd.this.viewGroup.removeAllViews();
                MQYBannerAd.this.viewGroup.addView(mAdView);
                if (listener != null) {
                    listener.onAdReady();
                }
            }

            @Override
            public void onAdSuccess() {
            }

            @Override
            public void onAdError(int code, String error) {
                if (listener != null) {
                    listener.onAdError(code, error);
                }
            }

            @Override
            public void onAdClose() {
                MQYBannerAd.this.viewGroup.removeAllViews();
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
    }
}

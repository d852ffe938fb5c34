/*
 * Shows the ad from the "bean" intent extra as either a picture or a QYVideoView, and reports its
 * lifecycle through an AdTracker and EventBus. onCreate picks the layout and the visible view,
 * then posts the display report so it runs after layout, when the view's size is known.
 * dispatchTouchEvent writes touch coordinates, relative to that view, onto flashBean before
 * touches reach the views. Taps on the picture or the video go through onAdClick to
 * ActivityLauncher.open. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, and meanwhile forwards download and install reports for advert type 3 to the tracker.
 */
package com.calsator.libs.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.event.AdEventBean;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.report.AdUrlMacros;
import com.calsator.libs.utils.ActivityLauncher;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.video.OnVideoCallbackListener;
import com.calsator.libs.video.QYVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 插屏广告页：图片或视频(creativeType 8)，全屏或弹窗；通过EventBus发送 6展示 4点击 5关闭
 */
public class DialogAdvertActivity extends Activity implements View.OnClickListener {
    /**
     * The ad being shown; this activity also writes onto it: advertType, view size, touch
     * coordinates and the macro-replaced ldp and downUrl.
     */
    private FlashBean flashBean;
    /**
     * Created in onCreate only after the bean is known to be non-null, so onDestroy can use a null
     * tracker to detect the early-finish path.
     */
    private AdTracker tracker;
    /**
     * Whichever of the picture or the video view is visible; it supplies the size for the display
     * report and the origin for touch coordinates.
     */
    private View adView;

    /**
     * Forwards player events to the tracker; a tap on the video goes to onAdClick, like a tap on
     * the picture.
     */
    private final OnVideoCallbackListener videoCallback = new OnVideoCallbackListener() {
        @Override
        public void onStart() {
            tracker.trackVideoStart(flashBean);
        }

        @Override
        public void onPause() {
            tracker.trackVideoPause(flashBean);
        }

        @Override
        public void onVideoSize(int width, int height) {
        }

        @Override
        public void onVideoLoadSuccess() {
        }

        @Override
        public void onProgress(int percent, int secondsLeft, int totalSec) {
            // QYVideoView ticks every 100 ms while playing, so this is called many times, often
            // with the same percentage.
            tracker.trackVideoProgress(flashBean, percent);
        }

        @Override
        public void onCompletion() {
            tracker.trackPlayComplete(flashBean);
        }

        @Override
        public void onClick() {
            onAdClick();
        }

        @Override
        public void onError(String msg) {
            tracker.trackVideoError(flashBean);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a bean the activity finishes before creating the tracker or registering with
        // EventBus, which is what onDestroy checks for.
        flashBean = (FlashBean) getIntent().getSerializableExtra("bean");
        if (flashBean == null) {
            finish();
            return;
        }
        // The same extra chooses both the fullscreen window flag and which of the two layouts is
        // inflated.
        boolean fullScreen = getIntent().getBooleanExtra("isFullScreen", false);
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(fullScreen ? R.layout.qys_activity_dialog_advert : R.layout.qys_dialog_advert_normal);
        // Type 3 is set before the tracker is built, so the tracker and the filter in
        // onAdvertEvent use the same type.
        flashBean.advertType = 3;
        tracker = new AdTracker(flashBean.advertType);
        // Registration happens only after the null-bean check; onDestroy therefore unregisters
        // only when the tracker exists.
        EventBus.getDefault().register(this);
        findViewById(R.id.close_btn).setOnClickListener(this);

        ImageView imageView = findViewById(R.id.iv_pic);
        QYVideoView videoView = findViewById(R.id.dialog_video);
        // In the video branch the picture gets no click listener; taps arrive through
        // videoCallback.onClick instead.
        if (flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            imageView.setVisibility(View.GONE);
            adView = videoView;
            // The cover image is loaded only for a non-empty URL; QYVideoView keeps it visible
            // until playback shows a frame.
            if (!StringUtils.isEmpty(flashBean.videoCoverUrl)) {
                Glide.with(this).load(flashBean.videoCoverUrl).into(videoView.getCoverView());
            }
            // setUp must come first because startVideo plays the URL that setUp stores.
            videoView.setUp(flashBean.videoUrl, videoCallback);
            videoView.startVideo();
        } else {
            videoView.setVisibility(View.GONE);
            adView = imageView;
            imageView.setOnClickListener(this);
            Glide.with(this).load(flashBean.getImageUrl()).into(imageView);
        }
        // 布局完成后按广告区域的宽高上报展示
        adView.post(new Runnable() {
            @Override
            public void run() {
                flashBean.view_width = adView.getWidth();
                flashBean.view_height = adView.getHeight();
                tracker.trackDisplay(flashBean);
                postEvent(6);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Skipped when onCreate returned early and no ad view exists.
        if (flashBean != null && adView != null) {
            // Only down and up are recorded; the boolean tells setCoordinateXY which of the two it
            // is.
            if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
                // 坐标换算到广告区域内
                int[] location = new int[2];
                adView.getLocationInWindow(location);
                // A copy is shifted so the original event still reaches the views in window
                // coordinates; e.g. ad at (40, 300) and touch at (100, 350) gives (60, 50).
                MotionEvent local = MotionEvent.obtain(ev);
                local.offsetLocation(-location[0], -location[1]);
                flashBean.setCoordinateXY(local, ev.getAction() == MotionEvent.ACTION_DOWN);
                // The copy from obtain must be recycled; the original is left to the framework.
                local.recycle();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            postEvent(5);
            finish();
        } else {
            // Any other view using this listener, here the picture, counts as an ad click.
            onAdClick();
        }
    }

    private void onAdClick() {
        // Macros are replaced on the bean before tracking and launching, so the tracker and
        // ActivityLauncher both see the replaced URLs.
        flashBean.ldp = AdUrlMacros.replace(flashBean.ldp, flashBean);
        flashBean.downUrl = AdUrlMacros.replace(flashBean.downUrl, flashBean);
        tracker.trackClick(flashBean);
        postEvent(4);
        // The video is paused before the deep link, landing page or download is opened; onResume
        // resumes it on return.
        if (flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            QYVideoView.goOnPlayOnPause();
        }
        ActivityLauncher.open(this, flashBean, tracker);
    }

    private void postEvent(int type) {
        AdEventBean event = new AdEventBean();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    /**
     * 下载服务发来的插屏(3)下载/安装上报
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertEvent(AdvertEvent event) {
        // Events for any other advert type are ignored.
        if (event != null && event.getAdvertType() == 3) {
            tracker.trackEvent(event.getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only players left in the pause state, such as the one paused by onAdClick.
        QYVideoView.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QYVideoView.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null tracker means onCreate finished early, so there is no player, registration or
        // close report to undo.
        if (tracker == null) {
            return;
        }
        // Releases every player registered in QYVideoView, not only this activity's.
        QYVideoView.releaseAllVideos();
        EventBus.getDefault().unregister(this);
        // 返回键关闭时同样上报关闭；关闭按钮已发过的5由接收方去重
        tracker.trackClose(flashBean);
        postEvent(5);
    }
}

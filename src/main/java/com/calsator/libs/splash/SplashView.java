/*
 * Shows a splash ad inside a FrameLayout. loadAd asks AdLoader for ad data, and this view's
 * AdLoadCallback methods either report the failure or take the first parsed FlashBean, check it,
 * choose a display time, and render it. An image ad runs a SkipTimer countdown; a video ad starts
 * with sound off, and its progress callbacks drive the skip label. Taps on the image or bottom bar
 * go through handleAdClick. The skip control, the end of the timer and the end of the video all
 * lead to closeAd. Tracker reports are limited to once each by shared boolean flags, and the
 * SplashListener given to loadAd receives success, error, click, close and visibility callbacks.
 */
package com.calsator.libs.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.error.AdError;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.ad.AdInterceptor;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.report.AdUrlMacros;
import com.calsator.libs.loader.AdLoadCallback;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.net.NetClient;
import com.calsator.libs.service.FlashService;
import com.calsator.libs.utils.ActivityLauncher;
import com.calsator.libs.utils.AdErrorFactory;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.ScreenUtils;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.video.OnVideoCallbackListener;
import com.calsator.libs.video.QYVideoView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bumptech.glide.Glide;

/**
 * Acts as the click listener for its own child views and as the AdLoadCallback for its own load
 * request. It registers with EventBus while it is being built, so destroy or detaching must
 * unregister it.
 */
public class SplashView extends FrameLayout implements View.OnClickListener, AdLoadCallback {
    private static final String TAG = "SplashView";

    //默认展示时间5秒或者自定义展示时间
    private final int defaultShowSeconds = 5;

    /**
     * Set by handleAdClick and reset by loadAd. While it is true, the end of the timer or video
     * does not close the ad; resume closes it instead when the host comes back.
     */
    private boolean clicked = false;

    /**
     * Null until onError or onSuccess creates it. That is why the report and click methods check
     * it before use.
     */
    private AdTracker tracker;
    private Context context;
    /**
     * Read only by fillDefaultData, so setAdType must be called before the ad data arrives.
     */
    private String adType;
    private FlashBean flashBean;
    private SplashListener listener;

    private ImageView flashImage;
    private QYVideoView videoView;
    private TextView timeText;
    private LinearLayout skipLayout;
    private ImageButton soundButton;
    private View bottomLayout;
    private ImageView iconImage;
    private ImageView logoImage;
    private View mainLayout;

    //声音默认关闭
    private boolean soundOpen = false;

    //当广告为视频广告时需要的回调接口
    private OnVideoCallbackListener videoCallback = new OnVideoCallbackListener() {
        @Override
        public void onVideoLoadSuccess() {

        }

        @Override
        public void onClick() {
            // Pauses playback before the click is handled, so the video does not keep running
            // while a deep link or landing page opens.
            QYVideoView.goOnPlayOnPause();
            handleAdClick();
        }

        @Override
        public void onStart() {
            videoView.setSoundOpen(soundOpen);
            tracker.trackVideoStart(flashBean);
        }

        @Override
        public void onCompletion() {
            tracker.trackPlayComplete(flashBean);
            // The completion report happens at most once. Closing is left to resume when the user
            // clicked, because the ad then closes after they return.
            onPlayFinished();
            if (!clicked) {
                closeAd();
            }
        }

        @Override
        public void onError(String msg) {
            QYVideoView.goOnPlayOnPause();
            tracker.trackVideoError(flashBean);
            // skipAd closes the ad, cancels the timer if one exists (video ads never create one),
            // and releases every video.
            skipAd();
        }

        @Override
        public void onPause() {
            tracker.trackVideoPause(flashBean);
        }

        @Override
        public void onVideoSize(int width, int height) {

        }

        @Override
        public void onProgress(int percent, int secondsLeft, int totalSecond) {
            Logger.log(TAG, "splash reward-onProgress:" + percent + "=" + secondsLeft + "=" + totalSecond + ", advertShowTime is: " + advertShowTime);
            // When secondsLeft is 0 the label keeps its last text, but progress is still tracked
            // below.
            if (secondsLeft >= 1) {
                if (totalSecond > advertShowTime) {
                    // Countdown derived from the video position. For example, advertShowTime 5,
                    // totalSecond 8 and secondsLeft 6 give 5 - (8 - 6) = 3. Below 1, playback
                    // pauses and the ad closes unless it was clicked.
                    int countdown = advertShowTime - (totalSecond - secondsLeft);
                    if (countdown < 1) {
                        QYVideoView.goOnPlayOnPause();
                        if (!clicked) {
                            closeAd();
                        }
                    } else {
                        timeText.setText(String.format(getResources().getString(R.string.qys_skip_second), countdown));
                    }
                } else {
                    // Videos no longer than advertShowTime show the seconds left to play instead.
                    timeText.setText(String.format(getResources().getString(R.string.qys_skip_second), secondsLeft));
                }
            }
            if (tracker != null && flashBean != null) {
                tracker.trackVideoProgress(flashBean, percent);
            }
        }
    };


    //开屏广告显示时间
    private int advertShowTime = 0;
    //倒计时
    private SkipTimer countDownTimer;

    /**
     * Each flag is set only once the tracker, and the bean where checked, exist. A call made
     * before then can still report later; once a flag is set, the matching method returns at once.
     */
    private boolean closeReported = false;
    private boolean completionReported = false;
    private boolean successReported = false;
    private boolean timeoutReported = false;
    private boolean failReported = false;


    /**
     * Constructor used when the view is inflated from XML.
     */
    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Registering here lets onAdvertEvent receive events from the start.
        EventBus.getDefault().register(this);
        LayoutInflater.from(context).inflate(R.layout.qys_splash_view, this, true);

        mainLayout = findViewById(R.id.layout_main);
        flashImage = findViewById(R.id.iv_flash);
        videoView = findViewById(R.id.flash_video);
        timeText = findViewById(R.id.tv_time);
        skipLayout = findViewById(R.id.skip_ll);
        soundButton = findViewById(R.id.bn_sound);
        bottomLayout = findViewById(R.id.layout_bottom);
        iconImage = findViewById(R.id.iv_icons);
        logoImage = findViewById(R.id.iv_logos);
        // The video, the time label and the main layout stay hidden until the ad renders.
        // startCountdown or renderVideo then shows the main layout.
        videoView.setVisibility(GONE);
        timeText.setVisibility(GONE);
        mainLayout.setVisibility(GONE);
        // All four clickable parts are sent to onClick, which tells them apart by id.
        flashImage.setOnClickListener(this);
        skipLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }


    private void notifyError(final AdError adError) {
        if (listener != null) {
            listener.onError(adError.getCode(), adError.getMessage());
        }
    }

    /**
     * The adId argument is the error code as text, as passed by onError.
     */
    private void reportTimeout(String adId) {
        if (timeoutReported) {
            return;
        }
        if (tracker != null) {
            timeoutReported = true;
            tracker.reportTimeOut(adId);
        }
    }

    private void notifyClick(boolean clickAd) {
        if (listener != null) {
            listener.onClick(clickAd);
        }
    }

    private void reportFail(String failReason) {
        if (failReported) {
            return;
        }

        if (tracker != null) {
            failReported = true;
            tracker.reportLoadError(failReason);
        }
    }


    //按预设的广告类型填充示例素材
    private void fillDefaultData() {
        // Called after parsing in onSuccess. An empty adType, or any value other than the two
        // checked below, leaves the parsed data as it is.
        if (TextUtils.isEmpty(adType)) {
            return;
        }

        // Each branch overwrites the media, landing and deep-link fields and the creativeType with
        // fixed sample material, so it replaces what the server sent.
        if (TextUtils.equals(adType, "splashImg")) {
            flashBean.imgUrl = "https://img.shop-cdn.example/pop/sample.jpg";
            flashBean.ldp = "https://click.shop-ads.example/landing?id=203";
            flashBean.deepLink = "shopapp://virtual?action=to";
            flashBean.creativeType = 1;
        } else if (TextUtils.equals(adType, "splashVideo")) {
            flashBean.videoCoverUrl = "https://image.feed-cdn.example/?id=1001";
            flashBean.iconUrl = "https://image.feed-cdn.example/?id=1002";
            flashBean.videoUrl = "http://video.feed-cdn.example/sample-ld.mp4";
            flashBean.ldp = "https://course.learn-app.example/page/sample?utm_source=feed";
            flashBean.creativeType = FlashBean.CREATIVE_TYPE_VALUE_VIDEO;
        }
    }

    /**
     * Only an Activity context can be finishing. As a side effect, error 10019 goes to the
     * listener, and onSuccess stops before anything is tracked or rendered.
     */
    private boolean isActivityFinishing() {
        if (!(context instanceof Activity)) {
            return false;
        }
        if (((Activity) context).isFinishing()) {
            notifyError(new AdError(10019, AdError.fromCode(10019).getMessage()));
            return true;
        }
        return false;
    }

    /**
     * Display is tracked before rendering. Every creativeType other than the video constant takes
     * the image path.
     */
    private void renderAd() {
        tracker.trackDisplay(flashBean);
        if (flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            renderVideo();
        } else {
            renderImage();
        }
    }

    private void renderImage() {
        flashImage.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        soundButton.setVisibility(GONE);

        // Glide loads the images asynchronously, and the countdown starts at once rather than
        // after the image arrives.
        Glide.with(context).load(flashBean.getImageUrl()).into(flashImage);
        Glide.with(context).load(flashBean.iconUrl).into(iconImage);
        Glide.with(context).load(flashBean.logo).into(logoImage);
        startCountdown();
    }

    /**
     * No SkipTimer is created on this path; the skip label is driven by videoCallback.onProgress
     * instead.
     */
    private void renderVideo() {
        mainLayout.setVisibility(VISIBLE);
        flashImage.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        timeText.setVisibility(VISIBLE);
        soundButton.setVisibility(VISIBLE);
        // Uses the cover URL when there is one, otherwise a thumbnail taken from the video URL.
        // Failures there are only printed, so playback still starts without a cover.
        if (!StringUtils.isEmpty(flashBean.videoCoverUrl)) {
            Glide.with(context).load(flashBean.videoCoverUrl).into(videoView.getCoverView());
        } else {
            try {
                Bitmap bitmap = StringUtils.getVideoThumbnail(flashBean.videoUrl);
                if (bitmap != null) {
                    videoView.getCoverView().setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Connects videoCallback to this playback before starting it.
        videoView.setUp(flashBean.videoUrl, videoCallback);
        videoView.startVideo();
    }

    private void toggleSound() {
        // Flips the flag and applies it right away. videoCallback.onStart applies it again when
        // playback starts.
        soundOpen = !soundOpen;

        if (soundOpen) {
            soundButton.setBackgroundResource(R.drawable.qys_ic_unmute);
            videoView.setSoundOpen(true);
        } else {
            soundButton.setBackgroundResource(R.drawable.qys_ic_mute);
            videoView.setSoundOpen(false);
        }
    }

    private void startCountdown() {
        mainLayout.setVisibility(VISIBLE);
        // The null check starts the timer only once per view, and a later call only shows the main
        // layout again. For example, an advertShowTime of 3 gives a 3000 ms timer that ticks every
        // 1000 ms.
        if (countDownTimer == null) {
            countDownTimer = new SkipTimer(advertShowTime * 1000L, 1000);
            countDownTimer.start();
        }
    }

    /**
     * closeAd runs first, so the listener hears onClose before the timer is cancelled. For a video
     * creative, the static QYVideoView calls then pause and release all videos.
     */
    private void skipAd() {
        closeAd();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (flashBean != null && flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            QYVideoView.goOnPlayOnPause();
            QYVideoView.releaseAllVideos();
        }

    }

    private void handleAdClick() {
        if (flashBean == null) {
            return;
        }

        if (tracker == null) {
            return;
        }

        // Replaces the macros in place before the click is tracked, so the tracker and the
        // launcher see the substituted URLs.
        flashBean.ldp = AdUrlMacros.replace(flashBean.ldp, flashBean);
        flashBean.downUrl = AdUrlMacros.replace(flashBean.downUrl, flashBean);

        // Set before the deep link is tried, so a timer or video that ends while the user is away
        // does not close the ad.
        clicked = true;

        tracker.trackClick(flashBean);
        // When ActivityLauncher.launchDeepLink returns false, the click is reported with true and none of the
        // handling below runs.
        if (!ActivityLauncher.launchDeepLink(context, flashBean.deepLink)) {
            tracker.trackDeepLinkLaunched(flashBean);
            notifyClick(true);
            return;
        }

        // A deep link is treated as having fallen back only when one was actually set.
        if (!StringUtils.isEmpty(flashBean.deepLink)) {
            tracker.trackDeepLinkFallback(flashBean);
        }
        boolean downloadable = AdInterceptor.isFlashDownloadable(flashBean);
        // The clicked field stays true; clickAd only decides what notifyClick receives: true for
        // ui types 2 and 3 on the launcher path, and false when FlashService downloads the ad.
        boolean clickAd = false;
        if (downloadable) {
            FlashService.startDownload(flashBean, tracker);
        } else {
            int uiType = flashBean.getUiType();
            if (uiType == 2 || uiType == 3) {
                clickAd = true;
            }
            ActivityLauncher.launch(context, flashBean, tracker, FlashService.class);
        }
        notifyClick(clickAd);
    }


    /**
     * Only records completion. The caller decides whether to close.
     */
    private void onPlayFinished() {
        reportCompletion();
    }

    /**
     * closeReported guards only the close report. listener.onClose runs on every call; skipping
     * after the timer has already closed the ad, for example, calls it twice.
     */
    private void closeAd() {
        reportClose();
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Reports load success and notifies the listener before renderAd makes any ad view visible.
     */
    private void onAdReady() {
        reportReady();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void notifyWindowVisibilityChanged() {
        if (listener != null) {
            listener.onWindowVisibilityChanged();
        }
    }

    private void reportClose() {
        if (closeReported) {
            return;
        }
        if (flashBean != null && tracker != null) {
            closeReported = true;
            tracker.trackClose(flashBean);
        }
    }

    private void reportCompletion() {
        if (completionReported) {
            return;
        }
        if (flashBean != null && tracker != null) {
            completionReported = true;
            tracker.trackCompletion(flashBean);
        }
    }

    private void reportReady() {
        if (successReported) {
            return;
        }
        if (flashBean != null && tracker != null) {
            successReported = true;
            tracker.reportLoadSuccess(flashBean);
        }
    }

    /**
     * Public hook for the host to pause the video. It does nothing for image creatives.
     */
    public void pauseVideo() {
        if (flashBean != null && flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            QYVideoView.goOnPlayOnPause();
        }
    }

    /**
     * 开屏倒计时
     */
    private class SkipTimer extends CountDownTimer {

        /**
         * Creating the timer also makes the time label visible.
         */
        public SkipTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            timeText.setVisibility(VISIBLE);
        }

        @Override
        public void onFinish() {
            // Writes a final "0s" label, records completion, and closes unless a click is pending.
            cancel();
            timeText.setText("0s");
            onPlayFinished();
            if (!clicked) {
                closeAd();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 1 is added. For example, a first tick at 4998 ms
            // gives 4, shown as "5s".
            long seconds = millisUntilFinished / 1000;
            timeText.setText((seconds + 1) + "s");
        }
    }

    /**
     * Resets clicked and stores the listener before the request. Results come back to this view
     * through onError or onSuccess.
     */
    public void loadAd(String adId, String key, SplashListener listener) {
        clicked = false;
        this.listener = listener;
        AdLoader.getInstance().loadSplashAd(adId, key, this);
    }

    public void resume() {
        // Returning after a click closes the ad, pausing the video first. Without a click, a video
        // ad resumes, and an image ad is left as it is.
        if (clicked) {
            if (flashBean != null && flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
                QYVideoView.goOnPlayOnPause();
            }
            closeAd();
        } else {
            if (flashBean != null && flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
                QYVideoView.goOnPlayOnResume();
            }
        }
    }

    /**
     * Releases all videos, reports the close at most once, and unregisters from EventBus; the
     * listener is not notified.
     */
    public void destroy() {
        QYVideoView.goOnPlayOnPause();
        QYVideoView.releaseAllVideos();
        reportClose();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes down and up events to flashBean.setCoordinateXY, true for down and false for up,
        // before the children handle the touch. The coordinates are therefore stored before
        // onClick calls handleAdClick.
        if (flashBean != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flashBean.setCoordinateXY(ev, true);
                    break;
                case MotionEvent.ACTION_UP:
                    flashBean.setCoordinateXY(ev, false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);

    }


    /**
     * Runs on the main thread. Events reach the tracker only when the advert type is 1 and a
     * tracker already exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertEvent(AdvertEvent event) {
        if (event == null) {
            return;
        }
        if (tracker == null) {
            return;
        }
        if (event.getAdvertType() == 1) {
            tracker.trackEvent(event.getData());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.skip_ll) {
            skipAd();
        } else if (id == R.id.iv_flash || id == R.id.layout_bottom) {
            handleAdClick();
        } else if (id == R.id.bn_sound) {
            toggleSound();
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG, "splash:onDetachedFromWindow");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        QYVideoView.goOnPlayOnPause();
        QYVideoView.releaseAllVideos();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onError(int reqType, int errorCode, String errorMsg) {
        // No ad was parsed yet, so a tracker of type 1 is created just so the failure can be
        // reported. Code -103 is reported as a timeout and anything else as a failure, with the
        // error code.
        tracker = new AdTracker(1);

        String code = String.valueOf(errorCode);

        if (errorCode == NetClient.CODE_TIMEOUT) {
            reportTimeout(code);
        } else {
            reportFail(code);
        }

        notifyError(AdErrorFactory.create(errorCode, errorMsg));
    }


    @Override
    public void onSuccess(int reqType, String adData) {
        // Only the first parsed bean is used. A null or empty list, a null first bean, or missing
        // media each give error 10010 and return before a tracker exists, so nothing is tracked.
        List<FlashBean> flashBeans = FlashBean.parseJson(adData);
        if (flashBeans == null || flashBeans.isEmpty()) {
            notifyError(AdError.fromCode(10010));
            return;
        }

        flashBean = flashBeans.get(0);

        if (flashBean == null) {
            notifyError(AdError.fromCode(10010));
            return;
        }

        fillDefaultData();

        if (flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            if (StringUtils.isEmpty(flashBean.videoUrl)) {
                notifyError(AdError.fromCode(10010));
                return;
            }
        } else {
            if (StringUtils.isEmpty(flashBean.getImageUrl())) {
                notifyError(AdError.fromCode(10010));
                return;
            }
        }

        if (isActivityFinishing()) {
            return;
        }

        // For example, a showDuration of 3 gives 3 seconds, and a showDuration of 8 gives 5.
        if (flashBean.showDuration > 0 && flashBean.showDuration < defaultShowSeconds) {
            advertShowTime = flashBean.showDuration;
        } else {
            advertShowTime = defaultShowSeconds;
        }

        // The advert type and screen size are stored on the bean before the tracker is built from
        // flashBean.advertType.
        flashBean.advertType = 1;
        flashBean.view_width = ScreenUtils.getScreenWidth();
        flashBean.view_height = ScreenUtils.getScreenHeight();

        // The order matters: the tracker must exist before onAdReady reports success, and before
        // renderAd tracks the display.
        tracker = new AdTracker(flashBean.advertType);
        onAdReady();
        renderAd();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.log(TAG, "splash:onWindowVisibilityChanged=" + visibility);
        notifyWindowVisibilityChanged();
    }

    /**
     * Callbacks from this view. The onClick flag is the clickAd value that handleAdClick computes.
     */
    public interface SplashListener {
        void onError(int code, String msg);

        void onClick(boolean clickAd);

        void onClose();

        void onSuccess();

        void onWindowVisibilityChanged();
    }

    /**
     * Only takes effect if called before onSuccess runs fillDefaultData.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }
}

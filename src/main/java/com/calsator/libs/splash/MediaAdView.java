/*
 * Renders one native advert from a FlashBean inside this LinearLayout, picking one of four layouts
 * by creative type, and reports its life cycle to a QYNativeListener and an AdTracker. bindAd is
 * the entry point: it stores the bean and listener, creates the tracker once, resets the per-ad
 * report flags and calls renderAd, which inflates a layout and binds its texts, images or video.
 * Images load asynchronously through Glide, and for the big and small picture layouts their
 * callbacks decide whether the ad is reported as shown or as failed. Clicks on the main area,
 * close button and sound button go through onClick, while the video layout drives playback through
 * static QYVideoView calls, a delayed autoplay check and a scroll listener that pauses off-screen
 * video. Touch coordinates, measured size and resolved links are written back into the shared
 * FlashBean, and tracking events from EventBus reach the tracker while the view is registered.
 */
package com.calsator.libs.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.error.AdError;
import com.calsator.libs.ad.AdInterceptor;
import com.calsator.libs.ad.ClickResolveCallback;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.report.AdUrlMacros;
import com.calsator.libs.open.QYNativeListener;
import com.calsator.libs.service.MediaService;
import com.calsator.libs.utils.ActivityLauncher;
import com.calsator.libs.utils.BitmapUtil;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.NetworkUtil;
import com.calsator.libs.utils.ScreenUtils;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.utils.TimeUtil;
import com.calsator.libs.video.OnVideoCallbackListener;
import com.calsator.libs.video.QYVideoView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public class MediaAdView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private AdTracker tracker;
    private QYNativeListener listener;
    private FlashBean flashBean;
    /**
     * Assigned only by bindVideo and never cleared, so it stays set after a later bind that shows
     * another layout.
     */
    private QYVideoView videoView;
    /**
     * Read by bindVideo and onVideoLoadSuccess, and flipped by toggleSound.
     */
    private boolean soundOn = true;
    private ImageButton soundButton;
    private TextView timeText ;
    /**
     * Height measure mode from the latest onMeasure, read by the delayed runnable in bindBigPic.
     */
    private int measureMode;
    private static final String TAG = "MediaAdView";


    public MediaAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // creativeType: 10 small picture, 5 picture array, 8 video, otherwise big picture
    private void inflateByType(int creativeType) {
        // Clears the previous layout so a rebind does not stack two layouts. inflate with
        // attachToRoot true adds the inflated views to this view and returns this view itself, so
        // each bind method searches this view for its ids.
        removeAllViews();
        switch (creativeType) {
            case 10:
                bindSmallPic(LayoutInflater.from(context).inflate(R.layout.qys_item_native_small_pic, this, true));
                break;
            case 5:
                bindArrayPics(LayoutInflater.from(context).inflate(R.layout.qys_item_native_array_pic, this, true));
                break;
            case FlashBean.CREATIVE_TYPE_VALUE_VIDEO:
                bindVideo(LayoutInflater.from(context).inflate(R.layout.qys_item_native_video, this, true));
                break;
            default:
                bindBigPic(LayoutInflater.from(context).inflate(R.layout.qys_item_native_big_pic, this, true));
                break;
        }
    }

    private void init(Context context) {
        this.context = context;
        // Registration pairs with unregister in onDetachedFromWindow; onAttachedToWindow registers
        // again after a detach.
        EventBus.getDefault().register(this);
    }


    /*图文流(多图)*/
    private void bindArrayPics(View itemView) {
        // Click listeners are wired before the null check on flashBean, so the close button and
        // main area respond as soon as the layout exists.
        View layout = itemView.findViewById(R.id.layout_main);
        TextView title = itemView.findViewById(R.id.tv_title);
        final ImageView ivPic1 = itemView.findViewById(R.id.iv_pic1);
        final ImageView ivPic2 = itemView.findViewById(R.id.iv_pic2);
        final ImageView ivPic3 = itemView.findViewById(R.id.iv_pic3);
        TextView description = itemView.findViewById(R.id.tv_label);
        ImageButton ivClose = itemView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        layout.setOnClickListener(this);
        // Width shared by the three pictures: screen width less two 10 dp and two 5 dp margins.
        // For example, a 1080 px screen at density 3 gives 1080 - 60 - 30 = 990 px.
        final int deviceWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(10.0F) * 2 - ScreenUtils.dp2px(5.0F) * 2;

        if (flashBean == null) return;
        title.setText(StringUtils.nullToEmpty(flashBean.title));
        description.setText(StringUtils.nullToEmpty(flashBean.description));

        final List<String> imgUrlList = flashBean.imgUrlList;
        // With fewer than three URLs the texts are set but the three image views stay empty, and
        // no hide or error is reported for this layout.
        if (imgUrlList == null || imgUrlList.size() < 3) {
            return;
        }
        // The three loads run independently and may finish in any order. Each one scales its own
        // bitmap and schedules saveViewSize again, so the stored size follows the last load to
        // finish.
        Glide.with(context)
                .load(imgUrlList.get(0)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (resource != null) {
                            // This cast requires the first picture's parent to be a LinearLayout;
                            // the third picture below is read with FrameLayout params instead.
                            LinearLayout.LayoutParams params = (LayoutParams) ivPic1.getLayoutParams();
                            // The loaded bitmap is scaled to the shared width and the height
                            // fixed in the layout.
                            Bitmap bitmap = BitmapUtil.scaleBitmap(resource, resource.getWidth(), resource.getHeight(), deviceWidth, params.height);
                            ivPic1.setImageBitmap(bitmap);
                            saveViewSize();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load leaves this picture blank and sends nothing to the
                        // listener, unlike the big and small picture layouts.
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

        Glide.with(context)
                .load(imgUrlList.get(1)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (resource != null) {
                            LinearLayout.LayoutParams params = (LayoutParams) ivPic2.getLayoutParams();
                            Bitmap bitmap = BitmapUtil.scaleBitmap(resource, resource.getWidth(), resource.getHeight(), deviceWidth, params.height);
                            ivPic2.setImageBitmap(bitmap);
                            saveViewSize();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

        Glide.with(context)
                .load(imgUrlList.get(2)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (resource != null) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPic3.getLayoutParams();
                            Bitmap bitmap = BitmapUtil.scaleBitmap(resource, resource.getWidth(), resource.getHeight(), deviceWidth, params.height);
                            ivPic3.setImageBitmap(bitmap);
                            saveViewSize();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

    /**
     * Forwards the error's code and message; with no listener the failure is dropped.
     */
    private void notifyRenderFail(AdError errorInfo) {
        if (listener != null) listener.onRenderFail(errorInfo.getCode(), errorInfo.getMessage());
    }

    /*图文流(大图)*/
    private void bindBigPic(View itemView) {
        View layout = itemView.findViewById(R.id.layout_main);
        TextView title = itemView.findViewById(R.id.tv_title);
        final ImageView ivPic = itemView.findViewById(R.id.iv_pic);
        TextView description = itemView.findViewById(R.id.tv_label);
        ImageButton ivClose = itemView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        layout.setOnClickListener(this);

        if (flashBean == null) return;
        title.setText(StringUtils.nullToEmpty(flashBean.title));
        description.setText(StringUtils.nullToEmpty(flashBean.description));
        Glide.with(context)
                .load(flashBean.getImageUrl()).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        // A null bitmap is handled like a failed load: the view is hidden and an
                        // error is reported.
                        if (resource == null) {
                            setViewShow(false);
                        } else {
                            setViewShow(true);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPic.getLayoutParams();
                            // Scaled to the full screen width, whereas the picture array uses the
                            // narrower margin-adjusted width.
                            Bitmap bitmap = BitmapUtil.scaleBitmap(resource, resource.getWidth(), resource.getHeight(), ScreenUtils.getScreenWidth(), params.height);
                            ivPic.setImageBitmap(bitmap);
                            saveViewSize();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        setViewShow(false);
                    }
                });
        // Runs 10 ms later and reads measureMode as last recorded by onMeasure. With an exact
        // height (match_parent or fixed) the picture is stretched to fill its bounds; otherwise it
        // keeps its aspect ratio inside them.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(measureMode == MeasureSpec.EXACTLY){
                    ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
                }else{
                    ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        },10);
    }

    /**
     * Forwards the error's code and message; with no listener nothing happens.
     */
    private void notifyAdError(AdError error) {
        if (listener != null) listener.onAdError(error.getCode(), error.getMessage());
    }

    /*图文流(小图)*/
    private void bindSmallPic(View itemView) {
        View layout = itemView.findViewById(R.id.layout_main);
        TextView title = itemView.findViewById(R.id.tv_title);
        final ImageView ivPic = itemView.findViewById(R.id.iv_pic);
        TextView description = itemView.findViewById(R.id.tv_label);
        ImageButton ivClose = itemView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        layout.setOnClickListener(this);
        if (flashBean == null) return;
        title.setText(StringUtils.nullToEmpty(flashBean.title));
        description.setText(StringUtils.nullToEmpty(flashBean.description));
        // Same flow as the big picture, but the scale type from the layout is kept as it is.
        Glide.with(context)
                .load(flashBean.getImageUrl()).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (resource == null) {
                            setViewShow(false);
                        } else {
                            setViewShow(true);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPic.getLayoutParams();
                            Bitmap bitmap = BitmapUtil.scaleBitmap(resource, resource.getWidth(), resource.getHeight(), ScreenUtils.getScreenWidth(), params.height);
                            ivPic.setImageBitmap(bitmap);
                            saveViewSize();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        setViewShow(false);
                    }
                });
    }

    /**
     * videoView, soundButton and timeText are kept in fields because the video callbacks,
     * toggleSound and the public play controls use them after this method returns.
     */
    private void bindVideo(View itemView) {
        View layout = itemView.findViewById(R.id.layout_main);
        TextView title = itemView.findViewById(R.id.tv_title);
        videoView = itemView.findViewById(R.id.video_view);
        TextView description = itemView.findViewById(R.id.tv_label);
        soundButton = itemView.findViewById(R.id.bn_sound);
        ImageButton ivClose = itemView.findViewById(R.id.iv_close);
        timeText = itemView.findViewById(R.id.tv_time);
        ivClose.setOnClickListener(this);
        layout.setOnClickListener(this);
        soundButton.setOnClickListener(this);

        if (flashBean == null) return;
        // Shows the total duration until the first onProgress callback replaces it with the
        // seconds left.
        timeText.setText(TimeUtil.formatDuration(flashBean.videoDuration));
        title.setText(StringUtils.nullToEmpty(flashBean.title));
        description.setText(StringUtils.nullToEmpty(flashBean.description));
        // Without a cover URL, a frame taken from the video URL is used as the cover. Any
        // exception from that extraction is printed and the cover stays as the layout defines it.
        if (StringUtils.isEmpty(flashBean.videoCoverUrl)) {
            try {
                //设置视频预览图
                Bitmap videoThumbnail = StringUtils.getVideoThumbnail(flashBean.videoUrl);
                if (videoThumbnail != null) {//提取成功
                    videoView.getCoverView().setImageBitmap(videoThumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(context)
                    .load(flashBean.videoCoverUrl).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            if (resource != null) {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getCoverView().getLayoutParams();
                                Bitmap bitmap = BitmapUtil.scaleBitmap(resource, resource.getWidth(), resource.getHeight(), ScreenUtils.getScreenWidth(), params.height);
                                videoView.getCoverView().setImageBitmap(bitmap);
                                saveViewSize();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
        }
        // videoCallback receives all playback events. The sound state is applied here and again in
        // onVideoLoadSuccess once the video has loaded.
        videoView.setUp(flashBean.videoUrl, videoCallback);
        videoView.setSoundOpen(soundOn);//设置播放的时候是否设置静音

        // Autoplays after 500 ms, only if some part of the video view is visible on screen and the
        // device is on Wi-Fi; otherwise the video waits for the user. The no-argument Handler uses
        // the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean visible = videoView.getLocalVisibleRect(new Rect());//判断是否可见
                Logger.log(TAG,"video-init:"+visible);
                if (visible && NetworkUtil.isWifi(context)) {
                    videoView.startVideo();
                }
            }
        }, 500);
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // Screen size is captured once per bind, so the scroll thresholds keep these values until
        // the next video bind.
        final int screenWidth = ScreenUtils.getScreenWidth();
        final int screenHeight = ScreenUtils.getScreenHeight();
        // This listener replaces the one of an earlier video bind; detaching removes it and
        // attaching adds it again.
        viewTreeObserver.removeOnScrollChangedListener(scrollListener);
        viewTreeObserver.addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: with a 1920 px tall screen and a 600 px tall video, the vertical limit
                // is 1920 - 300 - 200 = 1420, so a top edge below y = 1420 or above y = 0 pauses.
                // With a 1080 px wide screen and a 1080 px wide video, x must stay between -540
                // and 540.
                int videoWidth = videoView.getMeasuredWidth();
                int videoHeight = videoView.getMeasuredHeight();
                String position;
                int[] location = new int[2];
                videoView.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                position = x + "=" + y;
                // pause once the view scrolls out of the screen
                if (y < 0 || y > (screenHeight - videoHeight / 2 - 100*2)) {
                    if(videoView.isPlaying()) {
                        // The pause goes through the static QYVideoView call rather than
                        // videoView, and nothing here resumes playback when the view scrolls back.
                        QYVideoView.goOnPlayOnPause();
                    }
                }
                if (x < (-videoWidth / 2) || x > (screenWidth - videoWidth / 2)) {
                    if(videoView.isPlaying()) {
                        QYVideoView.goOnPlayOnPause();
                    }
                }

                Logger.log(TAG,"addOnScrollChangedListener:"+screenHeight+"=="+position);
            }
        });
    }

    /**
     * Called only from bindAd after the bean is stored.
     */
    private void renderAd() {
        if (flashBean == null) {
            // Same error code that bindAd reports for a null bean.
            notifyRenderFail(AdError.fromCode(10015));
            return;
        }
        // Render success is reported before the layout is inflated. The big and small picture
        // layouts track the display and report ready in setViewShow, once their picture has
        // loaded; the video and picture array layouts do it here.
        notifyRenderSuccess(this);

        boolean picture = flashBean.creativeType != 5 && flashBean.creativeType != FlashBean.CREATIVE_TYPE_VALUE_VIDEO;
        if (!picture) tracker.trackDisplay(flashBean);
        inflateByType(flashBean.creativeType);
        if (!picture) notifyAdReady();
    }

    /**
     * Stops and releases all videos through the static calls only for a video ad with a URL.
     */
    private void onCloseClick() {
        if (flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            if (!StringUtils.isEmpty(flashBean.videoUrl)) {
                QYVideoView.goOnPlayOnPause();
                QYVideoView.releaseAllVideos();
            }
        }
        // The close is reported, at most once for each bound ad.
        reportClose();
        // The listener hears every close, even when the tracker report has already been sent.
        notifyAdClose();
    }

    /**
     * Reached from a main-area click and from the video callback's onClick.
     */
    private void onMainClick() {
        if (flashBean == null || tracker == null) return;
        // Macros are replaced using the bean's current fields, including the touch coordinates
        // stored by dispatchTouchEvent. The result overwrites the bean's URLs, so a second click
        // runs the replacement on the already substituted strings.
        flashBean.ldp = AdUrlMacros.replace(flashBean.ldp, flashBean);
        flashBean.downUrl = AdUrlMacros.replace(flashBean.downUrl, flashBean);//下载链接转译
        // The listener hears the click before the tracker reports it and before any page or app is
        // opened.
        notifyAdClick();
        tracker.trackClick(flashBean);

        // A playing video ad is paused before the app leaves for the target.
        if (flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            if (!StringUtils.isEmpty(flashBean.videoUrl)) {
                QYVideoView.goOnPlayOnPause();
            }
        }
        // launchDeepLink returns false once the deep link has opened: only that launch is tracked.
        // True means fall back: a failed deep link is tracked, then the download or page opens.
        boolean fallBack = ActivityLauncher.launchDeepLink(context, flashBean.deepLink);
        if (fallBack) {
            if (!StringUtils.isEmpty(flashBean.deepLink)) {
                tracker.trackDeepLinkFallback(flashBean);
            }
            // The intercept path opens the target only from onResult. On failure nothing is
            // launched and nothing is tracked.
            if (AdInterceptor.isFlashDownloadable(flashBean)) {
                AdInterceptor.loadFlash(flashBean, new ClickResolveCallback() {
                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onResult(String link, String clickId, String packageName) {
                        // flashBean now carries the resolved download link and click id, and later
                        // calls on this view see them.
                        flashBean = AdInterceptor.fillFlash(flashBean, link, clickId, packageName);
                        ActivityLauncher.launch(context, flashBean, tracker, MediaService.class);
                    }
                });
            } else {
                // Opens the target straight away with the bean as it stands, with no link
                // resolution.
                ActivityLauncher.launch(context, flashBean, tracker, MediaService.class);
            }
        } else {
            tracker.trackDeepLinkLaunched(flashBean);
        }
    }

    /**
     * Passed to videoView.setUp. Each tracking call is guarded on both tracker and flashBean being
     * set.
     */
    private OnVideoCallbackListener videoCallback = new OnVideoCallbackListener() {
        @Override
        public void onCompletion() {
            // Completion goes through reportCompletion, which sends at most once per bound ad,
            // while trackPlayComplete is sent on every completion callback.
            playing = false;
            onVideoCompleted();
            if (tracker != null && flashBean != null) tracker.trackPlayComplete(flashBean);
        }

        @Override
        public void onProgress(int percent, int secondsLeft, int totalSec) {
           if(timeText != null){
               // Under one second left hides the timer. Otherwise it shows the seconds left,
               // such as "3s", in place of the formatted total duration.
               if(secondsLeft < 1){
                   timeText.setVisibility(GONE);
               }else{
                   timeText.setVisibility(VISIBLE);
                   timeText.setText(secondsLeft+"s");
               }
           }

            // Progress is tracked on every callback with the percent supplied by the player.
            if (tracker != null && flashBean != null) tracker.trackVideoProgress(flashBean, percent);
        }

        @Override
        public void onStart() {
            playing = true;
            if (tracker != null && flashBean != null) tracker.trackVideoStart(flashBean);
        }

        @Override
        public void onPause() {
            if (tracker != null && flashBean != null) tracker.trackVideoPause(flashBean);
        }

        @Override
        public void onClick() {
            onMainClick();
        }

        @Override
        public void onError(String msg) {
            // Pauses through the static call before tracking the error; the view stays as it is.
            QYVideoView.goOnPlayOnPause();
            if (tracker != null && flashBean != null) tracker.trackVideoError(flashBean);
        }

        @Override
        public void onVideoSize(int width, int height) {
        }

        @Override
        public void onVideoLoadSuccess() {
            // Reapplies soundOn after loading, so a setSoundOn or toggle made before the video
            // loaded takes effect. The unmute icon shows while sound is on, the mute icon while it
            // is off.
            videoView.setSoundOpen(soundOn);
            if (soundButton != null){
                soundButton.setBackgroundResource(soundOn ? R.drawable.qys_ic_unmute : R.drawable.qys_ic_mute);

            }
        }
    };

    private boolean playing = false;
    /** The scroll listener of the bound video, null before a video is bound. */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * The notify helpers below forward to the listener only when one is set; bindAd may store a
     * null listener.
     */
    private void notifyAdReady() {
        if (listener != null) listener.onAdReady();
    }

    private void notifyAdClick() {
        if (listener != null) listener.onAdClick();
    }

    private void notifyAdClose() {
        if (listener != null) listener.onAdClose();
    }

    /**
     * soundButton is set only by bindVideo, so this does nothing before a video has been bound.
     * Otherwise it flips soundOn, then updates the icon, the player and the mute or unmute
     * tracking together.
     */
    private void toggleSound() {
        if (soundButton == null) return;
        soundOn = !soundOn;
        if (soundOn) {//是否设置静音
            soundButton.setBackgroundResource(R.drawable.qys_ic_unmute);
            videoView.setSoundOpen(true);
            if (tracker != null && flashBean != null) {
                tracker.trackUnmute(flashBean);
            }
        } else {
            soundButton.setBackgroundResource(R.drawable.qys_ic_mute);
            videoView.setSoundOpen(false);
            if (tracker != null && flashBean != null) {
                tracker.trackMute(flashBean);
            }
        }
    }

    /**
     * Reset by bindAd for each newly bound ad.
     */
    private boolean closeReported = false;

    // reported at most once per bound ad
    private void reportClose() {
        if (closeReported) return;
        // The flag is set only when the report is actually sent, so an earlier call without a bean
        // or tracker does not block it.
        if (flashBean != null && tracker != null) {
            closeReported = true;
            tracker.trackClose(flashBean);
        }
    }

    /**
     * Passes this view to the listener.
     */
    private void notifyRenderSuccess(MediaAdView mediaAdView) {
        if (listener != null) listener.onRenderSuccess(mediaAdView);
    }

    private boolean completionReported = false;

    //完成上报
    private void reportCompletion() {
        // Completion is reported at most once per bound ad. The flag is set only when both
        // flashBean and tracker exist, so a call made before binding can still report later.
        if (completionReported) return;
        if (flashBean != null && tracker != null) {
            completionReported = true;
            tracker.trackCompletion(flashBean);
        }
    }

    /**
     * Only forwards to reportCompletion, whose flag limits the report to once per bound ad.
     */
    private void onVideoCompleted() {
        reportCompletion();
    }

    /**
     * On false the whole view goes GONE and the listener gets error code 10012. It can run once
     * for each image callback of the big and small picture layouts.
     */
    private void setViewShow(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (tracker != null && flashBean != null) tracker.trackDisplay(flashBean);
            notifyAdReady();
        } else {
            notifyAdError(AdError.fromCode(10012));
        }
    }

    /**
     * Does nothing until a video has been bound. The pause is the static QYVideoView call, not one
     * made on this view's player.
     */
    public void pauseVideo() {
        if (videoView == null) return;
        QYVideoView.goOnPlayOnPause();
    }

    //开始-绑定广告
    public void bindAd(FlashBean flashBean, QYNativeListener listener) {
        // The listener is stored before the null check, so the render failure reaches the newly
        // passed listener, and a null bean replaces the previous one.
        this.listener = listener;
        this.flashBean = flashBean;
        if (this.flashBean == null) {
            notifyRenderFail(AdError.fromCode(10015));
            return;
        }

        // Forces advert type 5 on the bean, the same value onAdvertEvent filters on.
        this.flashBean.advertType = 5;
        // The tracker is created on the first successful bind only; later binds reuse it.
        if (tracker == null) tracker = new AdTracker(this.flashBean.advertType);
        // A newly bound ad gets its own show and completion reports.
        closeReported = false;
        completionReported = false;
        renderAd();
        // Records the view size after rendering, 50 ms later.
        saveViewSize();
    }

    /**
     * Takes effect at the next bindVideo or onVideoLoadSuccess; it does not change the icon or the
     * current player directly.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    /**
     * Does nothing until a video has been bound; resumes through the static QYVideoView call.
     */
    public void resumeVideo() {
        if (videoView == null) return;
        QYVideoView.goOnPlayOnResume();
    }

    /**
     * Does nothing until a video has been bound; releases every video through the static call.
     */
    public void releaseVideo() {
        if (videoView == null) return;
        QYVideoView.releaseAllVideos();
    }


    /**
     * Coordinates are stored before super dispatches the event, so the click handling that follows
     * ACTION_UP sees both the down and up points. Other actions are not recorded, and nothing is
     * stored while no ad is bound.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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
     * Delivered on the main thread. Events are dropped until the first successful bind creates the
     * tracker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertEvent(AdvertEvent event) {
        if (event == null) return;
        if (tracker == null) return;
        // only events for this view's advert type
        if (event.getAdvertType() != 5) return;
        tracker.trackEvent(event.getData());
    }

    /**
     * Routes clicks by view id. The ids come from whichever layout is inflated, and bn_sound
     * exists only in the video layout.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_main) onMainClick();
        else if (id == R.id.iv_close) onCloseClick();
        else if (id == R.id.bn_sound) toggleSound();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view registers with EventBus in its constructor, and again here after a detach.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Removing before adding keeps the scroll listener registered at most once when the view
        // is attached again.
        if (scrollListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Attaching again registers again, so a re-attached view still receives AdvertEvent.
        EventBus.getDefault().unregister(this);
        // The scroll listener is removed so a detached view stops pausing video on scroll.
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // Videos are paused and released only when this video ad is playing at detach; a paused
        // video is left as it is.
        if (flashBean!= null && flashBean.creativeType == FlashBean.CREATIVE_TYPE_VALUE_VIDEO) {
            if (!StringUtils.isEmpty(flashBean.videoUrl)) {
                if (videoView != null && videoView.isPlaying()) {
                    QYVideoView.goOnPlayOnPause();
                    QYVideoView.releaseAllVideos();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Only the height mode is kept; bindBigPic's runnable reads it to choose the scale type.
        measureMode = mode;
        Logger.log("mediaAdView",mode == MeasureSpec.AT_MOST? "onMeasure:wrap_content"  :(mode == MeasureSpec.EXACTLY ? "onMeasure:match_parent或固定高度" : (mode == MeasureSpec.UNSPECIFIED?"onMeasure:未知":"onMeasure:以上都不是")));
    }

    private void saveViewSize() {
        // Waits 50 ms so a layout pass can run first; if the view has not been measured yet the
        // stored width and height are 0. The Handler uses the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(flashBean != null){
                    // The size is written into the bean, where later code that reads the bean can
                    // see it.
                    flashBean.view_width = getMeasuredWidth();
                    flashBean.view_height = getMeasuredHeight();
                    Logger.log("jdoe","信息流广告:width="+flashBean.view_width+";height="+flashBean.view_height);
                }
            }
        }, 50);
    }

}

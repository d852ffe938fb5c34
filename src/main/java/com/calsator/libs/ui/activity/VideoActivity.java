/*
 * Plays a rewarded video ad full-screen from a VideoBean passed in the launching intent. Each
 * playback and interaction stage is reported through a VideoAdTracker, and PlayStateEvent type
 * codes are posted on the EventBus. onCreate inflates and wires the views and configures the
 * end-card WebView. handleIntent then reads the bean and orientation, initTracking registers on
 * the bus and builds the tracker, and bindBean starts the video. The inner videoCallback updates
 * the UI as playback advances: a bottom info bar after five seconds, a one-time event near 80
 * percent, then the end card on completion or error. Every ad surface routes clicks through
 * onAdClick to openLandingPage.
 */
package com.calsator.libs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsator.libs.R;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.event.PlayStateEvent;
import com.calsator.libs.report.VideoAdTracker;
import com.calsator.libs.report.AdUrlMacros;
import com.calsator.libs.service.VideoService;
import com.calsator.libs.utils.ActivityLauncher;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.NetworkUtil;
import com.calsator.libs.utils.ScreenOrientation;
import com.calsator.libs.utils.ScreenUtils;
import com.calsator.libs.utils.StringUtils;
import com.calsator.libs.video.OnVideoCallbackListener;
import com.calsator.libs.video.QYVideoView;
import com.calsator.libs.view.SimpleTickTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bumptech.glide.Glide;

/**
 * 激励视频播放类
 */
public class VideoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VideoActivity";
    /**
     * 0 until the first onStart, set to 1 once playback starts and to 2 after a completed run.
     */
    private int playState = 0;
    /**
     * Starts true. bindBean applies it to the player, and toggleSound flips it along with the
     * button icon.
     */
    private boolean soundOn = true;

    /**
     * Player callback handed to videoView.setUp in bindBean. It shares videoBean, adTracker and
     * playCount with the activity, and fills the bean's timing fields before each report so the
     * tracker reads current values.
     */
    private OnVideoCallbackListener videoCallback = new OnVideoCallbackListener() {
        // Seconds played so far, derived in onProgress as duration minus secondsLeft, e.g. 30 and
        // 12 left give 18. It stays 0 until the first progress tick.
        private int playTime = 0;
        private boolean completed = false;

        @Override
        public void onStart() {
            Logger.log(TAG, "reward-onStart");
            // On a first start this is 0. On a start after a pause it is the position from the
            // last progress tick.
            videoBean.my_video_begin_time = playTime;    //播放开始时间
            // A start beyond the first second counts as a resume, e.g. 7 s gives
            // my_video_play_first 0, while 0 or 1 gives 1.
            if (playTime > 1) {
                videoBean.my_video_play_first = 0;
            } else {
                videoBean.my_video_play_first = 1;    //首次播放
            }
            adTracker.reportVideoStart(videoBean);
            adTracker.reportVideoPlay(videoBean);
            // playCount is raised only in onCompletion, so the replay report is sent for a start
            // that follows a completed run.
            if (playCount > 0) {
                videoBean.my_video_type = 3;
                adTracker.reportVideoReplay(videoBean);
            }
            playState = 1;
        }

        @Override
        public void onPause() {
            Logger.log(TAG, "reward-onPause");
            // The end time is kept as text so it can be compared with videoDuration on the next
            // line.
            videoBean.my_video_end_time = playTime + "";    //播放结束时间
            // my_video_play_last is 1 only when both texts are equal, e.g. "15" and "15". Any
            // other pause position gives 0.
            videoBean.my_video_play_last = videoBean.my_video_end_time.equals(videoBean.videoDuration) ? 1 : 0;

            // Type 2 marks a pause report; onStart uses type 3 for a replay.
            videoBean.my_video_type = 2;
            adTracker.reportVideoPause(videoBean);
        }

        @Override
        public void onVideoSize(int width, int height) {
            Logger.log(TAG, "reward-onVideoSize:" + width + "-" + height);
        }

        @Override
        public void onVideoLoadSuccess() {
            Logger.log(TAG, "reward-onVideoLoadSuccess");
            // Posts state 7 once the player reports that the video has loaded.
            postPlayState(7);
        }

        @Override
        public void onProgress(int progress, int secondsLeft, int duration) {

            Logger.log(TAG, "reward-onProgress:" + progress + "=" + secondsLeft + "=" + duration);
            // The maximum is reset to 100 on every tick, so the progress values are read as
            // percentages.
            timeView.setProgressMax(100);
            // The countdown hides at 100 percent or with no seconds left, and is shown again on
            // any other tick, for example after a replay.
            timeView.setVisibility(progress == 100 || secondsLeft <= 0 ? View.INVISIBLE : View.VISIBLE);

            // The 80 to 85 percent window only fires once per activity, because completed is set
            // here and also by onCompletion; QYVideoView ticks every 100 ms, so videos of 2.5 s
            // and longer reach the window.
            if (progress > 80 && progress < 85 && !completed) {
                postPlayState(8);
                completed = true;
            }
            // Shows whole seconds remaining, e.g. "12s".
            timeView.setText(secondsLeft + "s");
            playTime = duration - secondsLeft;
            // From five seconds on, every tick calls showBottomInfo. It returns early once the bar
            // is visible, so the bar is filled only once.
            if (playTime >= 5) {
                showBottomInfo(videoBean);
            }

            // Every tick forwards the raw percentage to the tracker.
            adTracker.reportVideoProgress(videoBean, progress);
        }

        @Override
        public void onCompletion() {
            // Setting completed here also stops a replay from posting state 8 again.
            completed = true;
            Logger.log(TAG, "reward-onCompletion");
            videoBean.my_video_end_time = playTime + "";    //播放结束时间
            // A completion always counts as reaching the last frame, whatever playTime holds.
            videoBean.my_video_play_last = 1;

            postPlayState(6);
            playState = 2;
            // Raised after the state 6 post. The next onStart reads it to decide whether to send a
            // replay report.
            playCount++;
            adTracker.reportVideoComplete(videoBean);
            // The end card takes the place of the countdown, sound button and bottom bar.
            showEndContent();
        }

        @Override
        public void onClick() {
            Logger.log(TAG, "reward-onClick");
        }

        @Override
        public void onError(String errMsg) {
            Logger.log(TAG, "reward-onError:" + errMsg);
            // Errors lead to the same end card as completion, so the close button becomes
            // reachable.
            showEndContent();
            adTracker.reportVideoError(videoBean);
        }

    };
    /**
     * The loading* views belong to the new end-card container. bindBean fills their texts and
     * showEndContent fills the icon.
     */
    private TextView loadingDescView;
    private ImageView loadingIconView;
    private TextView loadingTitleView;
    private TextView loadingButton;
    private View newEndLayout;
    private WebView newEndWebView;
    private LinearLayout newEndContainer;

    /**
     * Set by webClient when a page finishes, and never reset. onWebViewClick ignores taps while it
     * is false.
     */
    private boolean pageLoaded = false;


    /**
     * Configures the new end-card WebView, the only one passed here, from onCreate. Because
     * webClient blocks every navigation, taps are detected from raw touches by setupTouchListener
     * instead.
     */
    private void setupWebView(WebView webView) {
        webView.setWebViewClient(webClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setTextZoom(100);//控制缩放的百分比
        webSettings.getUserAgentString();
        webSettings.setDefaultTextEncodingName("UTF-8");
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Every load bypasses the cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);//可以缩放
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultTextEncodingName("UTF-8");
        setupTouchListener(webView);
    }

    private WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.log(TAG, "webview-onPageFinished:" + url);
            pageLoaded = true;
        }

        //屏蔽WebView弹出的广告，所有点击通过onWebViewClick()回调
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(TAG, "webview-shouldOverrideUrlLoading:" + url);
            // Returning true means the WebView never loads the requested URL; it is only logged,
            // and the current page stays.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.log(TAG, "webview-onReceivedSslError");
            // Any certificate error aborts the load instead of proceeding.
            handler.cancel();
        }
    };
    /**
     * videoEndLayout is hidden in initViews. showEndContent shows newEndLayout instead.
     */
    private View topLayout, videoEndLayout, nativeEndView, bottomLayout;
    private ImageButton endCloseButton;
    private WebView endWebView;
    private ImageView endPicView, iconView;
    private TextView endTitleView, endDescView, titleView, descView;
    private Button endSkipButton;
    private SimpleTickTextView timeView;
    private QYVideoView videoView;
    private ImageButton soundButton;
    private Button detailButton;

    /**
     * Current orientation as a ScreenOrientation ordinal, first read from the intent and later
     * overwritten by onConfigurationChanged.
     */
    private int orientation;
    /**
     * Keeps the intent's value unchanged, so updateOrientation can tell what was asked for from
     * what the device now shows.
     */
    private int intentOrientation;

    /**
     * One instance is reused for every post and only its type is overwritten, so a subscriber that
     * keeps the object sees later changes.
     */
    private PlayStateEvent playStateEvent;
    private VideoBean videoBean;
    private VideoAdTracker adTracker;
    private boolean openingLandingPage;
    /**
     * Number of completed runs in this instance.
     */
    private int playCount;

    /**
     * Type codes posted from this activity: 4 ad click, 5 close or destroy, 6 completion, 7
     * loaded, 8 progress window.
     */
    private void postPlayState(int type) {
        if (playStateEvent == null) {
            playStateEvent = new PlayStateEvent();
        }
        playStateEvent.setType(type);
        EventBus.getDefault().post(playStateEvent);
    }

    /**
     * The back key does nothing. The end-card close button posts state 5 and finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回按钮
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_video);
        // Views must be bound before setupWebView and handleIntent, because bindBean and
        // updateOrientation write to them.
        initViews();
        setupWebView(newEndWebView);
        handleIntent(getIntent());
    }

    /**
     * A null intent or a missing bean finishes the activity before any tracker exists. onNewIntent
     * also calls this, which replaces the bean and sets the video up again.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        videoBean = (VideoBean) intent.getSerializableExtra("bean");
        // If the extra is absent, both fields get 0, the ordinal of the first ScreenOrientation
        // constant.
        orientation = intent.getIntExtra("screenOrientation", 0);
        intentOrientation = intent.getIntExtra("screenOrientation", 0);
        if (videoBean == null) {
            finish();
            return;
        }
        // Must run before bindCurrentBean, because bindBean reports through adTracker.
        initTracking();
        bindCurrentBean();
    }

    /**
     * The parameter shadows the field of the same name. A null bean finishes the activity.
     */
    private void bindBean(final VideoBean videoBean) {
        if (videoBean == null) {
            finish();
            return;
        }
        Glide.with(this).load(videoBean.image).into(videoView.getCoverView());
        videoView.setUp(videoBean.videoUrl, videoCallback);
        videoView.setSoundOpen(soundOn);
        // Without a network connection the player is set up but not started here.
        if (NetworkUtil.isNetworkAvailable(this)) {
            videoView.startVideo();
        }
        // The ad show is reported on every bind, whether or not playback started.
        adTracker.reportAdShow(videoBean);
        endTitleView.setText(videoBean.title);
        endDescView.setText(videoBean.description);

        loadingTitleView.setText(videoBean.title);
        loadingDescView.setText(videoBean.description);
        // An empty buttonText falls back to the download or detail label depending on
        // isDownLoadType. showBottomInfo uses the same rule.
        if (StringUtils.isEmpty(videoBean.buttonText)) {
            if (videoBean.isDownLoadType) {
                endSkipButton.setText(R.string.qys_download_app);
                loadingButton.setText(R.string.qys_download_app);
            } else {
                endSkipButton.setText(R.string.qys_look_detail);
                loadingButton.setText(R.string.qys_look_detail);
            }
        } else {
            endSkipButton.setText(videoBean.buttonText);
            loadingButton.setText(videoBean.buttonText);
        }
    }

    /**
     * isEndCard adds the type extra 1, and isFinish is passed on as is_finish. The landing-page
     * report is sent before WebAdActivity starts.
     */
    private void openWebAd(String url, boolean isEndCard, boolean isFinish) {
        Intent intent = new Intent(this, WebAdActivity.class);
        intent.putExtra("webUrl", url);
        if (isEndCard) {
            intent.putExtra("type", 1);
        }
        if (videoBean != null)
            intent.putExtra("bean", videoBean.getAiScanAdModel(adTracker));
        intent.putExtra("is_finish", isFinish);

        adTracker.reportOpenLandingPage(videoBean);
        startActivity(intent);
    }

    private void initViews() {
        topLayout = findViewById(R.id.top_layout);
        timeView = findViewById(R.id.tv_time);
        videoView = findViewById(R.id.video_view);
        videoEndLayout = findViewById(R.id.layout_video_end);
        endCloseButton = findViewById(R.id.bn_end_close);
        endWebView = findViewById(R.id.web_vodeo_end);
        nativeEndView = findViewById(R.id.native_end);
        endPicView = findViewById(R.id.iv_end_pic);
        endTitleView = findViewById(R.id.tv_end_title);
        endDescView = findViewById(R.id.tv_end_desc);
        endSkipButton = findViewById(R.id.bn_end_skip);

        bottomLayout = findViewById(R.id.layout_bottom);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        detailButton = findViewById(R.id.bn_detail);
        soundButton = findViewById(R.id.bn_sound);
        newEndLayout = findViewById(R.id.layout_video_end_new_fl);
        newEndWebView = findViewById(R.id.web_vodeo_end_new);
        newEndContainer = findViewById(R.id.layout_video_end_new_ll);
        loadingIconView = findViewById(R.id.iv_icon_loadingpage);
        loadingTitleView = findViewById(R.id.tv_title_loadingpage);
        loadingDescView = findViewById(R.id.tv_desc_loadingpage);
        loadingButton = findViewById(R.id.btn_download_loadingpage);

        // 隐藏底层提示
        detailButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // Both end layouts start hidden; showEndContent reveals only the new one.
        videoEndLayout.setVisibility(View.GONE);
        newEndLayout.setVisibility(View.GONE);

        // All clickable surfaces share this activity as their listener, and onClick dispatches by
        // view id.
        bottomLayout.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        nativeEndView.setOnClickListener(this);
        endCloseButton.setOnClickListener(this);
        endSkipButton.setOnClickListener(this);
        newEndContainer.setOnClickListener(this);
        loadingButton.setOnClickListener(this);
    }

    /**
     * Maximum distance in pixels between touch-down and touch-up that still counts as a tap.
     */
    int clickSlop = 20;
    /**
     * Position of the last touch-down on the end-card WebView, read on the matching touch-up.
     */
    float touchDownX;
    float touchDownY;

    private void setupTouchListener(WebView newEndWebView) {
        // 抬起点与按下点距离不超过clickSlop时视为点击
        newEndWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = motionEvent.getX();
                        float upY = motionEvent.getY();
                        // Squared distances are compared, avoiding a square root. For example,
                        // down at (100,100) and up at (112,116) gives 144+256=400, which is within
                        // 400 and counts as a tap; up at (112,117) gives 433, which does not.
                        if (Math.pow(upX - touchDownX, 2) + Math.pow(upY - touchDownY, 2) <= Math.pow(clickSlop, 2)) {
                            onWebViewClick();
                        }
                }
                // Returning false lets the WebView still scroll and zoom while taps are detected.
                return false;
            }
        });
    }

    /**
     * A null bean finishes the activity. When title and icon are both empty the bar stays GONE, so
     * each later progress tick repeats this work.
     */
    private void showBottomInfo(VideoBean videoBean) {
        if (videoBean == null) {
            finish();
            return;
        }
        if (bottomLayout.getVisibility() == View.VISIBLE)
            return;
        String title = videoBean.title == null ? "" : videoBean.title;
        String desc = videoBean.description == null ? "" : videoBean.description;

        titleView.setText(title);
        descView.setText(desc);
        // The bar is hidden only when both are empty, e.g. an empty title with a non-empty icon
        // still shows it.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(videoBean.icon)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(videoBean.icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
        }
        // The icon is loaded even when empty; in that case the view is already GONE.
        Glide.with(this).load(videoBean.icon).into(iconView);

        // The detail button is made visible in both branches; only its label differs.
        if (StringUtils.isEmpty(videoBean.buttonText)) {
            detailButton.setVisibility(View.VISIBLE);
            if (videoBean.isDownLoadType) {
                detailButton.setText(R.string.qys_download_app);
            } else {
                detailButton.setText(R.string.qys_look_detail);
            }
        } else {
            detailButton.setVisibility(View.VISIBLE);
            detailButton.setText(videoBean.buttonText);
        }
    }

    private void initTracking() {
        // Registration happens here, after the bean has been read, and onDestroy unregisters; a
        // second intent runs this again on the same instance, which is already registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // A new tracker is built on each call, so a second intent replaces the previous one.
        adTracker = new VideoAdTracker();
        // The screen size in pixels is stored in the bean for later reports.
        videoBean.view_width = ScreenUtils.getScreenWidth();
        videoBean.view_height = ScreenUtils.getScreenHeight();
        updateOrientation();
    }

    private void updateOrientation() {
        Logger.log(TAG, "ScreenOrientationSwitch orientation is: " + ScreenOrientation.getOrientation(orientation));
        Logger.log(TAG, "ScreenOrientationSwitch intentOrientation is: " + ScreenOrientation.getOrientation(intentOrientation));

        // The orientation currently requested by the activity is compared with the video's
        // orientation below.
        int matchScreenOrientation = getRequestedOrientation();
        Logger.log(TAG, "ScreenOrientationSwitch Orientation is: " + matchScreenOrientation);

        FrameLayout.LayoutParams bottomParams;
        if (orientation == ScreenOrientation.VERTICAL.ordinal()) {//视频竖屏
            if (matchScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//不是竖屏
                // While the request is unspecified, portrait is locked only if the intent itself
                // asked for vertical. For example, with an undefined intent value, rotating the
                // device to portrait leaves the activity following the device.
                if (matchScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || intentOrientation == ScreenOrientation.VERTICAL.ordinal()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            bottomParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
            // The bar is the screen width minus 10 dp on each side, e.g. 1080 minus 2×30 = 1020 px
            // if dp2px(10) is 30.
            bottomParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(10) * 2;
            bottomLayout.setLayoutParams(bottomParams);
            FrameLayout.LayoutParams endParams = (FrameLayout.LayoutParams) newEndContainer.getLayoutParams();
            endParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(45) * 2;
            newEndContainer.setLayoutParams(endParams);
        } else if (orientation == ScreenOrientation.HORIZONTAL.ordinal()) {//视频横屏
            if (matchScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//不是横屏
                // Same rule as the portrait branch, mirrored for landscape.
                if (matchScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || intentOrientation == ScreenOrientation.HORIZONTAL.ordinal()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            bottomParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
            // Landscape uses the shorter screen side, so the bar is no wider than it would be in
            // portrait.
            bottomParams.width = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) - ScreenUtils.dp2px(10) * 2;
            bottomLayout.setLayoutParams(bottomParams);
            FrameLayout.LayoutParams endParams = (FrameLayout.LayoutParams) newEndContainer.getLayoutParams();
            endParams.width = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) - ScreenUtils.dp2px(40) * 2;
            // In landscape the end container is square, its height equal to its width.
            endParams.height = endParams.width;
            newEndContainer.setLayoutParams(endParams);

        } else {
            Logger.log(TAG, "当前激励视频横竖屏切换跟随设备...");
        }

    }

    private void bindCurrentBean() {
        bindBean(videoBean);
    }

    /**
     * Clicks are ignored until the bean and tracker exist. Otherwise the click is reported, state
     * 4 is posted and the landing page opens.
     */
    private void onAdClick() {
        if (videoBean != null && adTracker != null) {
            adTracker.reportClick(videoBean);
            postPlayState(4);
            openLandingPage();
        }
    }

    /**
     * Flips soundOn, then updates the button icon, the player and the mute or unmute report to
     * match.
     */
    private void toggleSound() {
        soundOn = !soundOn;
        if (soundOn) {
            soundButton.setBackgroundResource(R.drawable.qys_ic_unmute);
            videoView.setSoundOpen(true);
            adTracker.reportUnmute(videoBean);
        } else {
            soundButton.setBackgroundResource(R.drawable.qys_ic_mute);
            videoView.setSoundOpen(false);
            adTracker.reportMute(videoBean);
        }
    }

    private void openLandingPage() {
        if (videoBean != null && adTracker != null) {
            if (ActivityLauncher.launchDeepLink(this, videoBean.deepLink)) {
                if (!StringUtils.isEmpty(videoBean.deepLink))
                    adTracker.reportDeepLinkFallback(videoBean);
                // For a download ad without fileUrl, the method returns without doing anything
                // more.
                if (videoBean.isDownLoadType) {
                    if (StringUtils.isEmpty(videoBean.fileUrl))
                        return;
                    //调用下载服务下载APK
                } else {
                    if (StringUtils.isEmpty(videoBean.landingPageUrl))
                        return;
                    // Macros are expanded and written back into the bean, so later reads see the
                    // expanded URL.
                    videoBean.landingPageUrl = AdUrlMacros.replace(videoBean.landingPageUrl, videoBean);
                    //若为downloadType或者landingPageUrl以.apk结尾，则下载皆可
                    if (!videoBean.landingPageUrl.endsWith(".apk")) {
                        openingLandingPage = true;
                        openWebAd(videoBean.landingPageUrl, false, false);
                        return;
                    } else {
                        videoBean.fileUrl = videoBean.landingPageUrl;
                    }
                }
                // Download-type ads and landing pages ending in ".apk" both reach this call.
                VideoService.startDownload(videoBean, adTracker);
            } else
                adTracker.reportDeepLinkLaunched(videoBean);
        }
    }


    /**
     * Called from onCompletion and onError. It returns at once when there is no bean.
     */
    private void showEndContent() {
        if (videoBean == null)
            return;
        timeView.setVisibility(View.INVISIBLE);
        soundButton.setVisibility(View.INVISIBLE);
        //视频播放完状态下，隐藏底层文案
        bottomLayout.setVisibility(View.GONE);
        newEndLayout.setVisibility(View.VISIBLE);
        endCloseButton.setVisibility(View.VISIBLE);
        // With no end value, the native container shows an icon: the bean's icon first, then its
        // image, then a thumbnail taken from the video URL.
        if (StringUtils.isEmpty(videoBean.videoEndShowValue)) {
            newEndContainer.setVisibility(View.VISIBLE);
            newEndWebView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(videoBean.icon)) {
                Glide.with(this).load(videoBean.icon).into(loadingIconView);
            } else if (!StringUtils.isEmpty(videoBean.image)) {
                Glide.with(this).load(videoBean.image).into(loadingIconView);
            } else {
                try {
                    Bitmap bitmap = StringUtils.getVideoThumbnail(videoBean.videoUrl);
                    if (bitmap != null) {
                        loadingIconView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Types 0 and any unlisted value load the value as a URL, type 1 loads it as an image,
            // and type 2 renders it as HTML unless it starts with "http".
            switch (videoBean.videoEndShowType) {
                case 0: //Webview渲染
                    newEndContainer.setVisibility(View.GONE);
                    newEndWebView.setVisibility(View.VISIBLE);
                    newEndWebView.loadUrl(videoBean.videoEndShowValue);
                    break;
                case 1: //加载图片
                    newEndContainer.setVisibility(View.VISIBLE);
                    newEndWebView.setVisibility(View.GONE);
                    Glide.with(this).load(videoBean.videoEndShowValue).into(loadingIconView);
                    break;
                case 2: //加载URL
                    newEndContainer.setVisibility(View.GONE);
                    newEndWebView.setVisibility(View.VISIBLE);
                    // "https" also matches this prefix, so a value such as "<div>..." is rendered
                    // as markup while a link is loaded.
                    if (!videoBean.videoEndShowValue.startsWith("http")) {
                        newEndWebView.loadDataWithBaseURL(null, videoBean.videoEndShowValue, "text/html", "utf-8", null);
                    } else {
                        newEndWebView.loadUrl(videoBean.videoEndShowValue);
                    }
                    break;
                default:
                    newEndContainer.setVisibility(View.GONE);
                    newEndWebView.setVisibility(View.VISIBLE);
                    newEndWebView.loadUrl(videoBean.videoEndShowValue);
                    break;
            }

        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bn_sound) {
            toggleSound();
        } else if (id == R.id.bn_end_close) {
            postPlayState(5);
            finish();
        } else if (id == R.id.bn_end_skip
                || id == R.id.layout_bottom
                || id == R.id.bn_detail
                || id == R.id.native_end
                || id == R.id.layout_video_end_new_ll
                || id == R.id.btn_download_loadingpage) {
            onAdClick();
        }
    }

    /**
     * Taps before any page has finished are dropped. The loaded flag is logged either way.
     */
    private void onWebViewClick() {
        if (pageLoaded)
            onAdClick();
        Logger.log(TAG, "webview-onWebViewClick:" + pageLoaded);
    }

    /**
     * Down and up positions are recorded into the bean for every touch on the activity before any
     * child handles it. Calling super keeps normal dispatch unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 记录按下/抬起坐标
        if (videoBean != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    videoBean.setCoordinateXY(event, true);
                    break;
                case MotionEvent.ACTION_UP:
                    videoBean.setCoordinateXY(event, false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Runs on the main thread. Only advert type 4 is forwarded, and events are ignored until a
     * tracker exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertEvent(AdvertEvent advertEvent) {
        if (advertEvent == null || adTracker == null)
            return;
        if (advertEvent.getAdvertType() != 4)
            return;
        adTracker.reportAdvertEvent(advertEvent.getData());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Playback resumes only if the video view is visible and the network is available. Exceptions
     * are printed and swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (videoView != null && videoView.getVisibility() == View.VISIBLE && NetworkUtil.isNetworkAvailable(this))
                QYVideoView.goOnPlayOnResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            QYVideoView.goOnPlayOnPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All cleanup steps share one try block, so a failure in any step skips the ones after it.
     * super.onDestroy still runs because it sits outside the try.
     */
    @Override
    protected void onDestroy() {
        try {
            QYVideoView.releaseAllVideos();
            postPlayState(5);
            EventBus.getDefault().unregister(this);
            adTracker.reportClose(videoBean);
            newEndWebView.removeAllViews();
            newEndWebView.clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * The new configuration is mapped to a ScreenOrientation ordinal; any other value leaves
     * orientation unchanged. updateOrientation then re-checks the lock and resizes the bars.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.log(TAG, "onConfigurationChanged newConfig.orientation is: " + newConfig.orientation);

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ScreenOrientation.HORIZONTAL.ordinal();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ScreenOrientation.VERTICAL.ordinal();
        } else if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            orientation = ScreenOrientation.UNDEFINED.ordinal();
        }

        updateOrientation();
    }

}

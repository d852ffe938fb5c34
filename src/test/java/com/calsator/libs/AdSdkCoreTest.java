/*
 * Tests the core ad SDK against a local StubAdServer under Robolectric: remote config fetch and
 * its stored copy, slot and package checks, ad requests and their error codes, event tracking, and
 * click resolution. setUp runs QYSdk.init for media-1 and waits until the config is applied, so
 * every test starts with the slots that config lists. Results arrive through AdLoadCallback into
 * Result, which is polled until it is done. Tracking is checked afterwards by counting the request
 * paths the server recorded.
 */
package com.calsator.libs;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static com.garbefen.topflowengine.openapi.Ads.count;
import static com.garbefen.topflowengine.openapi.Ads.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.calsator.libs.ad.AdInterceptor;
import com.calsator.libs.ad.ClickResolveCallback;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.config.AppConfig;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.config.SdkInitializer;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.loader.AdLoadCallback;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.report.VideoAdTracker;
import com.calsator.libs.storage.ConfigSource;
import com.calsator.libs.utils.AdErrorFactory;
import com.garbefen.topflowengine.openapi.Ads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkCoreTest {

    private StubAdServer server;
    private Application app;

    /** QYSdk.init fetches the remote config of media-1 from the stand-in, stores and applies it. */
    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        // The loader's static base URL is aimed at this server's port and cleared in tearDown for
        // the next test.
        AdLoader.baseUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        // Clearing first makes the await wait for the config fetched now.
        ConfigManager.getInstance().setConfig(null);
        QYSdk.init(app, "media-1", "oaid-1");
        await(() -> ConfigManager.getInstance().getConfig() != null);
    }

    @After
    public void tearDown() {
        server.stop();
        AdLoader.baseUrl = "";
    }

    @Test
    public void initStoresRemoteConfigAndReadsItBackLocally() throws Exception {
        assertTrue(SdkInitializer.initialized);
        assertEquals("com.garbefen.topflowengine", ConfigManager.getInstance().getConfig().getPackageName());
        // The config request carries appId, package and version in that order, with the oaid
        // passed to init at the end.
        assertTrue(last("/sdk/config").startsWith("/sdk/config?appId=media-1&pkg=com.garbefen.topflowengine&ver="));
        assertTrue(last("/sdk/config").endsWith("&oaid=oaid-1"));
        // The fetched config is also written to the default file, which the offline start below
        // relies on.
        assertTrue(ConfigSource.readFile(ConfigSource.defaultFileName).contains("banner-1"));

        // Offline start: the stored file is applied at once, the failed fetch changes nothing.
        ConfigManager.getInstance().setConfig(null);
        // With no base URL the fetch fails, so anything known afterwards can only come from the
        // stored file.
        AdLoader.baseUrl = "";
        QYSdk.init(app, "media-1");
        // The key is found straight after init with no wait, so the stored file is applied
        // synchronously.
        assertEquals("key-banner-1", SdkValidator.findKey("banner-1"));
        // Lets the failed fetch finish; SdkInitializer must still report initialized.
        idle(300);
        assertTrue(SdkInitializer.initialized);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // The top activity follows the activity lifecycle: the created activity becomes top, and
        // once destroyed it no longer is.
        assertSame(controller.get(), QYSdk.getTopActivity());
        controller.destroy();
        assertNotSame(controller.get(), QYSdk.getTopActivity());
    }

    @Test
    public void slotChecksAgainstStoredConfig() {
        assertNull(SdkValidator.verify("banner-1"));
        // An empty id gives 10016 and an id absent from the config gives 10017, and findKey then
        // returns "".
        assertEquals(10016, SdkValidator.verify("").getCode());
        assertEquals(10017, SdkValidator.verify("banner-9").getCode());
        assertEquals("", SdkValidator.findKey("banner-9"));

        // A config package of com.garbefen passes the package check for this app, while
        // com.other.app gives 10014.
        ConfigManager.getInstance().setConfig(AppConfig.parse("{\"packageName\":\"com.garbefen\",\"checks\":[{\"id\":\"a\"}]}"));
        assertNull(SdkValidator.verify("a"));
        ConfigManager.getInstance().setConfig(AppConfig.parse("{\"packageName\":\"com.other.app\",\"checks\":[{\"id\":\"a\"}]}"));
        assertEquals(10014, SdkValidator.verify("a").getCode());
        ConfigManager.getInstance().setConfig(AppConfig.parse("{\"packageName\":\"com.garbefen.topflowengine\"}"));
        // A config with no checks list knows no slot, so even "a" gives 10017.
        assertEquals(10017, SdkValidator.verifyId("a").getCode());
        ConfigManager.getInstance().setConfig(null);
        // With no config at all the package check fails with 10014.
        assertEquals(10014, SdkValidator.verifyPackage().getCode());
    }

    @Test
    public void adRequestsAnswerOnTheMainThread() throws Exception {
        Result banner = new Result();
        AdLoader.getInstance().loadBannerAd("banner-1", SdkValidator.findKey("banner-1"), 640, 100, banner);
        banner.await();
        // The callback runs on the main looper even though the request itself is made off it.
        assertTrue(banner.onMain);
        assertEquals(AdLoader.TYPE_BANNER, banner.reqType);
        FlashBean bean = FlashBean.parseJson(banner.json).get(0);
        assertEquals(server.url() + "/media/ad.png", bean.getImageUrl());
        // The query order is id, key, width, height, then pkg, with the key looked up from the
        // stored config.
        assertTrue(last("/ad/banner").startsWith("/ad/banner?id=banner-1&key=key-banner-1&width=640&height=100&pkg="));

        Result reward = new Result();
        AdLoader.getInstance().loadRewardVideoAd("reward-html", "key-reward-html", reward);
        reward.await();
        assertEquals(AdLoader.TYPE_REWARD_VIDEO, reward.reqType);
        VideoBean video = VideoBean.parseJson(reward.json).get(0);
        // The parsed reward response gives end-show type 2, a duration kept as the string "5", and
        // a video URL on the server.
        assertEquals(2, video.videoEndShowType);
        assertEquals("5", video.videoDuration);
        assertEquals(server.url() + "/media/ad.mp4", video.videoUrl);

        // a body of 1,500 bytes of three-byte characters, one of them across the 1,024-byte read
        Result chinese = new Result();
        // 500 three-byte characters make 1,500 bytes; 1,024 / 3 = 341.3, so the 342nd character
        // spans bytes 1,023 to 1,025 and is split between two reads.
        AdLoader.getInstance().loadNativeAd("native-zh", "k", 0, 0, chinese);
        chinese.await();
        // The title must come back as exactly the 500 characters, so a character split across
        // reads is not mangled.
        assertEquals(String.join("", Collections.nCopies(500, "中")), FlashBean.parseJson(chinese.json).get(0).title);
    }

    @Test
    public void failedAndTimedOutRequestsGiveErrorCodes() throws Exception {
        Result missing = new Result();
        AdLoader.getInstance().loadNativeAd("native-9", "k", 0, 0, missing);
        missing.await();
        assertEquals(AdLoader.TYPE_NATIVE, missing.reqType);
        // An unknown slot's request fails with -102.
        assertEquals(-102, missing.code);

        AdLoader.baseUrl = "";
        Result unset = new Result();
        AdLoader.getInstance().loadSplashAd("splash-image", "k", unset);
        unset.await();
        // An empty base URL also ends in -102 rather than an exception.
        assertEquals(-102, unset.code);

        // The socket is bound on a free port but never accepts, so a connection can be opened yet
        // no answer ever comes and the read times out.
        try (ServerSocket silent = new ServerSocket(0)) {
            AdLoader.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            Result slow = new Result();
            AdLoader.getInstance().loadInterstitialAd("interstitial-image", "k", 0, 0, slow);
            slow.await();
            assertEquals(-103, slow.code);
            // AdErrorFactory keeps -103 as it is, while an unknown code such as -1 becomes 10018.
            assertEquals(-103, AdErrorFactory.create(slow.code, slow.msg).getCode());
        }
        assertEquals(10018, AdErrorFactory.create(-1, "").getCode());
    }

    @Test
    public void trackingFiresExpandedUrlsOnceWhereNotRepeatable() throws Exception {
        FlashBean banner = fetch("banner", "banner-1");
        // The click macros truncate 12.7 to x=12; the display URL gets the 640 by 100 view size.
        banner.view_down_x = 12.7f;
        banner.view_down_y = 34;
        banner.view_width = 640;
        banner.view_height = 100;
        // 2 is the ad type reportTimeOut and reportLoadError send as advertType.
        AdTracker tracker = new AdTracker(2);
        tracker.trackDisplay(banner);
        tracker.trackClick(banner);
        // A second click on the banner fires nothing, while the interstitial image's click URL is
        // repeatable and fires twice.
        tracker.trackClick(banner);
        tracker.reportTimeOut("2");
        tracker.reportLoadError("2");
        FlashBean image = fetch("interstitial", "interstitial-image");
        tracker.trackClick(image);
        tracker.trackClick(image);
        FlashBean video = fetch("splash", "splash-video");
        tracker.trackVideoProgress(video, 30);
        tracker.trackVideoProgress(video, 60);
        // Progress 30 and 60 fire q1 and q2 once each; 61 passes no new mark and fires nothing.
        tracker.trackVideoProgress(video, 61);
        new VideoAdTracker().reportVideoPause(VideoBean.parseJson(
                "[{\"pause\":[\"" + server.url() + "/track?e=vpause&e=__END_TIME__&t=__VIDEO_TYPE__\"]}]").get(0));
        // Tracking requests are sent asynchronously, so the looper runs 300 ms before the server's
        // requests are counted.
        idle(300);

        assertEquals(1, count(server, "/track?e=imp&slot=banner-1&w=640&h=100"));
        assertEquals(1, count(server, "/track?e=click&slot=banner-1&x=12&y=34&ux=0&uy=0"));
        assertEquals(2, count(server, "/track?e=click&slot=interstitial-image&x=0"));
        assertEquals(1, count(server, "/track?e=q1&slot=splash-video"));
        assertEquals(1, count(server, "/track?e=q2&slot=splash-video"));
        assertEquals(1, count(server, "/report/event?event=timeout&advertType=2&code=2"));
        assertEquals(1, count(server, "/report/event?event=loadError&advertType=2&code=2"));
        assertEquals(1, count(server, "/track?e=vpause&e=0&t=1"));
    }

    @Test
    public void clickResolutionFillsDownloadLinkAndClickId() throws Exception {
        FlashBean bean = fetch("native", "native-download");
        // Before click resolution the native-download bean counts as downloadable.
        assertTrue(AdInterceptor.isFlashDownloadable(bean));
        bean.view_down_x = 5;
        final List<String> result = new ArrayList<>();
        ClickResolveCallback callback = new ClickResolveCallback() {
            @Override
            public void onFailed() {
                result.add("failed");
            }

            @Override
            public void onResult(String link, String clickId, String packageName) {
                result.add(link);
                result.add(clickId);
                result.add(packageName);
            }
        };
        AdInterceptor.loadFlash(bean, callback);
        await(() -> !result.isEmpty());
        // The resolving click request carries the slot and the touch point, with y defaulting to
        // 0.
        assertTrue(server.requests().contains("/click?slot=native-download&x=5&y=0"));
        assertEquals(server.url() + "/media/com.example.game_1.apk?fsname=com.example.game_1.apk", result.get(0));
        assertEquals("com.example.game", result.get(2));
        AdInterceptor.fillFlash(bean, result.get(0), result.get(1), result.get(2));
        // After fillFlash stores the link, click id and package, the bean is no longer
        // downloadable.
        assertFalse(AdInterceptor.isFlashDownloadable(bean));
        new AdTracker(5).trackEvent(bean.reportInstallStart);
        await(() -> count(server, "/track?e=istart&slot=native-download&cid=click-native-download&a=8") == 1);
        // The stored download-start URL now has the resolved click id filled in.
        assertTrue(bean.reportDownStart[0].endsWith("cid=click-native-download&a=5"));

        result.clear();
        // Pointing the bean's download URL at an unknown slot makes resolution end in onFailed.
        bean.downUrl = server.url() + "/click?slot=native-9";
        AdInterceptor.loadFlash(bean, callback);
        await(() -> !result.isEmpty());
        assertEquals("failed", result.get(0));
    }

    private FlashBean fetch(String kind, String slot) throws Exception {
        Result result = new Result();
        String key = SdkValidator.findKey(slot);
        // Any kind other than banner, interstitial or native loads a splash; width and height are
        // passed as 0.
        if (kind.equals("banner")) AdLoader.getInstance().loadBannerAd(slot, key, 0, 0, result);
        else if (kind.equals("interstitial")) AdLoader.getInstance().loadInterstitialAd(slot, key, 0, 0, result);
        else if (kind.equals("native")) AdLoader.getInstance().loadNativeAd(slot, key, 0, 0, result);
        else AdLoader.getInstance().loadSplashAd(slot, key, result);
        result.await();
        // Only the first bean of the response is used.
        return FlashBean.parseJson(result.json).get(0);
    }

    private String last(String prefix) {
        String found = null;
        // The last matching request wins, so a test sees the most recent fetch; the assertion
        // fails if none matched.
        for (String request : server.requests()) if (request.startsWith(prefix)) found = request;
        assertNotNull(found);
        return found;
    }

    private static class Result implements AdLoadCallback {
        /**
         * -1 marks a callback that has not run, since every real request type is set on answer.
         */
        int reqType = -1;
        int code;
        String json;
        String msg;
        boolean onMain;
        boolean done;

        @Override
        public void onSuccess(int reqType, String json) {
            this.reqType = reqType;
            this.json = json;
            // Only the success path records which thread answered.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onError(int reqType, int code, String msg) {
            this.reqType = reqType;
            this.code = code;
            this.msg = msg;
            done = true;
        }

        void await() throws Exception {
            // Polls done until either callback has run.
            Ads.await(() -> done);
        }
    }
}

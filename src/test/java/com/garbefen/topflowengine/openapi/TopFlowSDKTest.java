/*
 * Robolectric tests of TopFlowSDK spreading full, interstitial and reward ads over the sigmob and
 * oneway platforms, with one StubAdServer for the whole class. Each test points
 * TopFlowSDK.configUrl at the server and runs init with an app id whose config picks the units.
 * One Events object serves as every listener and writes each callback into got, which assertGot
 * compares and clears. Ad views are read through the Ads helpers right after each call, with no
 * waiting.
 */
package com.garbefen.topflowengine.openapi;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static com.garbefen.topflowengine.openapi.Ads.close;
import static com.garbefen.topflowengine.openapi.Ads.dialogAd;
import static com.garbefen.topflowengine.openapi.Ads.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.oneway.OneWayAd;
import app.sdk.core.base.AdConfig;
import app.sdk.core.base.ErrorCodeMapper;

import com.garbefen.topflowengine.entity.ErrorMessage;
import com.garbefen.topflowengine.impl.OnInitListener;
import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;
import com.garbefen.topflowengine.openapi.life.LifeInterstitial;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class TopFlowSDKTest {

    /**
     * Static, so one server runs for all tests; its request log grows across them.
     */
    private static StubAdServer server;
    private final List<String> got = new ArrayList<>();
    private final Events events = new Events();
    private Activity activity;
    private FrameLayout container;

    /** Every listener of the engine, writing down what it gets. */
    private class Events implements OnInitListener, IFullListener, IInterstitialListener, IRewardVideoListener {
        public void onSuccess() { got.add("onSuccess"); }
        public void onFail(ErrorMessage msg) { got.add("onFail " + msg.errorCode); }
        public void onShow() { got.add("onShow"); }
        public void onShow(LifeInterstitial interstitial) { got.add("onShow " + (interstitial != null)); }
        public void onClick() { got.add("onClick"); }
        public void onClose() { got.add("onClose"); }
        public void onError(ErrorMessage msg) { got.add("onError " + msg.errorCode); }
        public void onTimeOver() { got.add("onTimeOver"); }
        public void onTimeout() { got.add("onTimeout"); }
        public void onSkip() { got.add("onSkip"); }
        public void onRewardVerify(boolean rewardVerify, String args) { got.add("onRewardVerify " + rewardVerify + " " + args); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubAdServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // Reset each time because initFailsWithoutConfig empties it.
        TopFlowSDK.configUrl = server.url() + "/engine/config";
    }

    private void init(String appId) throws Exception {
        // Waits for any new callback, success or failure, so init returns once the engine has
        // answered.
        int before = got.size();
        TopFlowSDK.getInstance().init(activity, appId, events);
        await(() -> got.size() > before);
    }

    private void assertGot(String expected) {
        assertEquals(expected, got.toString());
        // Clearing means a later assertGot in the same test sees only the newer callbacks.
        got.clear();
    }

    @Test
    public void initFillsAndStartsEachPlatform() throws Exception {
        init("demo");
        assertGot("[onSuccess]");
        // The config request carries the app id as its query.
        assertTrue(server.requests().contains("/engine/config?appId=demo"));
        // The demo config's units end up in each platform's static AdUnitIds lists.
        assertEquals("[sm-reward-1]", app.ad.sigmob.AdUnitIds.rewardIds.toString());
        assertEquals("[ow-inter-1]", app.ad.oneway.AdUnitIds.interstitialIds.toString());
        assertTrue(AdConfig.sigmobInitialized && AdConfig.onewayInitialized);
    }

    @Test
    public void fullShowsOnTheFirstPlatform() throws Exception {
        init("demo");
        TopFlowSDK.getInstance().full(activity, container, events);
        // full puts the ad view at child 0 of the container, and the close below removes it again.
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        assertEquals("Ad: sm-splash-1", text(ad));
        ad.performClick();
        close(ad);
        assertGot("[onSuccess, onShow, onClick, onClose]");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void failedPlatformRestartsOnTheNext() throws Exception {
        init("fallback");
        TopFlowSDK.getInstance().full(activity, container, events);
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        // The fallback config's first platform fails, so full moves on to the oneway unit without
        // telling the listener.
        assertEquals("Ad: ow-splash-1", text(ad));
        assertEquals(2, container.getChildCount()); // with the engine's logo
        close(ad);
        // Closing here is reported as onSkip, not onClose.
        assertGot("[onSuccess, onShow, onSkip]");
    }

    @Test
    public void interstitialGoesToAPlatformThatShowsThem() throws Exception {
        init("demo");
        TopFlowSDK.getInstance().interstitial(activity, events);
        ViewGroup ad = dialogAd();
        assertEquals("Ad: ow-inter-1", text(ad));
        ad.performClick();
        close(ad);
        // onShow true means the callback received a LifeInterstitial.
        assertGot("[onSuccess, onShow true, onClick, onClose]");
    }

    @Test
    public void rewardVideoGivesItsReward() throws Exception {
        init("demo");
        TopFlowSDK.getInstance().rewardVideo(activity, "unit", 5, "coins", events);
        ViewGroup ad = dialogAd();
        assertEquals("Ad: sm-reward-1", text(ad));
        close(ad);
        assertGot("[onSuccess, onShow, onRewardVerify true coins, onClose]");
    }

    @Test
    public void oneWayRewardIsVerifiedOnlyWhenWatchedToItsEnd() throws Exception {
        init("demo");
        // Called on OneWayAd directly, bypassing the engine's routing.
        OneWayAd.getInstance().showRewardVideo(activity, "unit", 5, "coins", events, null);
        // Closed at once, so this reward is reported false.
        close(dialogAd());
        OneWayAd.getInstance().showRewardVideo(activity, "unit", 5, "coins", events, null);
        // 15 s of fake time plays the video out, so this close verifies the reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        close(dialogAd());
        // Keeps only the reward callbacks, dropping init, show and close.
        got.retainAll(Arrays.asList("onRewardVerify false coins", "onRewardVerify true coins"));
        assertGot("[onRewardVerify false coins, onRewardVerify true coins]");
    }

    @Test
    public void lastPlatformReportsItsErrorAndNoUnitsGive18006() throws Exception {
        init("fallback");
        TopFlowSDK.getInstance().rewardVideo(activity, "unit", 5, "coins", events);
        TopFlowSDK.getInstance().interstitial(activity, events);
        // Each call gives one onError: the reward's last platform fails with 10000, and the
        // interstitial has no unit.
        assertGot("[onSuccess, onError 10000, onError 18006]");
    }

    @Test
    public void lastPlatformFailingWithNoListenerReportsToNoOne() throws Exception {
        init("gone");
        // With null listeners, none of the three calls adds anything past onSuccess, and none
        // throws.
        TopFlowSDK.getInstance().full(activity, container, null);
        TopFlowSDK.getInstance().interstitial(activity, null);
        TopFlowSDK.getInstance().rewardVideo(activity, "unit", 5, "coins", null);
        assertGot("[onSuccess]");
    }

    @Test
    public void errorsNoOtherPlatformMendsAreReportedOthersRestart() {
        ErrorMessage destroyed = ErrorCodeMapper.mapError(10019);
        // mapError puts REPORT or RESTART into errorCode, and 10019 also gets a message.
        assertEquals(ErrorCodeMapper.REPORT, destroyed.errorCode);
        assertEquals("加载已被销毁的Activity", destroyed.errorMessage);
        assertEquals(ErrorCodeMapper.REPORT, ErrorCodeMapper.mapError(18006).errorCode);
        assertEquals(ErrorCodeMapper.RESTART, ErrorCodeMapper.mapError(10000).errorCode);
    }

    @Test
    public void initFailsWithoutConfig() throws Exception {
        init("unknown-app");
        // An empty configUrl fails init with the same 10000 as an unknown app id.
        TopFlowSDK.configUrl = "";
        init("demo");
        assertGot("[onFail 10000, onFail 10000]");
    }
}

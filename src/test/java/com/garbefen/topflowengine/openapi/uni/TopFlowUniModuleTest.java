/*
 * Drives the uni-app ad module through init and its full-layout, interstitial and rewarded video
 * ads against a stub ad server, and checks the ordered event names each script callback receives.
 * The server starts once for the class, and the SDK's config URL points at it; each test gets a
 * fresh page, module and answer list. A callback records events until it is invoked, so the list
 * holds its keep-alive events plus its first final answer. Every test initialises first, so the
 * init answer heads the list.
 */
package com.garbefen.topflowengine.openapi.uni;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static com.garbefen.topflowengine.openapi.Ads.close;
import static com.garbefen.topflowengine.openapi.Ads.dialogAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.garbefen.topflowengine.openapi.TopFlowSDK;
import com.garbefen.topflowengine.openapi.view.UniFrameLayout;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class TopFlowUniModuleTest {

    /**
     * Static so the one server started in startServer serves every test of the class until
     * stopServer.
     */
    private static StubAdServer server;
    private final List<Object> got = new ArrayList<>();
    /**
     * The page runs on a set-up Activity; nonActivityPageOrNoLayoutAnswersNothing shows the ad
     * methods answer nothing on an Application page.
     */
    private final UniSDKInstance page = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    private final TopFlowUniModule module = module(page);

    private static TopFlowUniModule module(UniSDKInstance instance) {
        // The double-brace subclass sets the protected page field the module reads, which the test
        // must fill in itself.
        return new TopFlowUniModule() {{ mUniSDKInstance = instance; }};
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubAdServer();
        // Static and set before any module exists, so every init in the class fetches its config
        // from the stub server.
        TopFlowSDK.configUrl = server.url() + "/engine/config";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** As the host's: invoke answers once and releases the script function, invokeAndKeepAlive keeps it. */
    private UniJSCallback callback() {
        return new UniJSCallback() {
            boolean released;
            // It records through invokeAndKeepAlive before setting released, so the first invoke
            // is kept and any later invoke or keep-alive call is dropped.
            public void invoke(Object data) { invokeAndKeepAlive(data); released = true; }
            public void invokeAndKeepAlive(Object data) { if (!released) got.add(data); }
        };
    }

    private void init(String appId) throws Exception {
        module.init(appId, callback());
        // This polls until anything is recorded, so it waits for this init's own answer only when
        // got is empty; that holds because tests start fresh or call assertGot first.
        await(() -> !got.isEmpty());
    }

    private void assertGot(String expected) {
        // It compares the list's text, e.g. [onSuccessInit, full:onShow], so order and count both
        // matter; clearing lets the next init wait for its own answer.
        assertEquals(expected, got.toString());
        got.clear();
    }

    @Test
    public void initAnswersSuccessOrFailure() throws Exception {
        init("demo");
        assertGot("[onSuccessInit]");
        init("unknown-app");
        assertGot("[onFailInit]");
    }

    @Test
    public void fullShowsInTheLayout() throws Exception {
        init("demo");
        UniFrameLayout layout = new UniFrameLayout(page);
        module.full(layout, callback());
        // The ad is the first child of the layout's host view; performClick and close stand for
        // the user tapping its body and its close control.
        ViewGroup ad = (ViewGroup) layout.getHostView().getChildAt(0);
        ad.performClick();
        close(ad);
        assertGot("[onSuccessInit, full:onShow, full:onClick, full:onClose]");
    }

    @Test
    public void interstitialNamesItsOwnEvents() throws Exception {
        init("demo");
        module.interstitial(callback());
        ViewGroup ad = dialogAd();
        ad.performClick();
        close(ad);
        assertGot("[onSuccessInit, interstitial:onShow, interstitial:onClick, interstitial:onClose]");
        // The fallback app answers init with success, yet its interstitial then answers only
        // onError.
        init("fallback");
        module.interstitial(callback());
        assertGot("[onSuccessInit, interstitial:onError]");
    }

    @Test
    public void rewardVideoAnswersWithItsReward() throws Exception {
        init("demo");
        module.rewardVideo("unit", 5, "coins", callback());
        close(dialogAd());
        assertGot("[onSuccessInit, rewardVideo:onShow, rewardVideo:onRewardVerify, rewardVideo:onClose]");
    }

    @Test
    public void skippedRewardVideoAnswersNoReward() throws Exception {
        init("oneway");
        module.rewardVideo("unit", 5, "coins", callback());
        close(dialogAd());
        // Only the missing reward and the final onClose are checked, not the whole sequence.
        assertFalse(got.contains("rewardVideo:onRewardVerify"));
        assertEquals("rewardVideo:onClose", got.get(got.size() - 1));
    }

    @Test
    public void nonActivityPageOrNoLayoutAnswersNothing() throws Exception {
        init("demo");
        Context app = RuntimeEnvironment.getApplication();
        TopFlowUniModule appModule = module(new UniSDKInstance(app));
        appModule.full(new UniFrameLayout(page), callback());
        appModule.interstitial(callback());
        appModule.rewardVideo("unit", 5, "coins", callback());
        // A null layout on the Activity page also answers nothing, so only the init answer
        // remains.
        module.full(null, callback());
        assertGot("[onSuccessInit]");
    }
}

/*
 * Drives each quys ad kind end to end under Robolectric, against a local StubAdServer that answers
 * both the engine config and the ad SDK's own requests. The test class is itself every listener,
 * so each callback appends a short string to got, and each test compares the whole list, order
 * included. init points both config URLs at the server and waits for both configs. page and
 * started build the ad's activities the way the system would, and tearDown destroys them and
 * resets the static URLs.
 */
package adapter.quys;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static com.garbefen.topflowengine.openapi.Ads.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calsator.libs.R;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.ui.activity.DialogAdvertActivity;
import com.calsator.libs.ui.activity.VideoActivity;
import com.calsator.libs.video.QYVideoView;
import com.garbefen.topflowengine.entity.ErrorMessage;
import com.garbefen.topflowengine.impl.OnInitListener;
import com.garbefen.topflowengine.impl.ad.IBannerListener;
import com.garbefen.topflowengine.impl.ad.IFeedListener;
import com.garbefen.topflowengine.impl.ad.IFullListener;
import com.garbefen.topflowengine.impl.ad.IInterstitialListener;
import com.garbefen.topflowengine.impl.ad.IRewardVideoListener;
import com.garbefen.topflowengine.openapi.TopFlowSDK;
import com.garbefen.topflowengine.openapi.life.LifeBanner;
import com.garbefen.topflowengine.openapi.life.LifeFeed;
import com.garbefen.topflowengine.openapi.life.LifeInterstitial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubAdServer;

/** The quys platform's ad kinds through TopFlowSDK and QysAdapter, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QysAdapterTest implements OnInitListener, IFullListener, IInterstitialListener, IRewardVideoListener,
        IBannerListener, IFeedListener {

    /**
     * Every event in arrival order; the string forms below are what the assertions compare
     * against.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * Each built activity, so tearDown can take every page still alive through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();
    private StubAdServer server;
    private Activity activity;
    private FrameLayout container;

    public void onSuccess() { got.add("onSuccess"); }
    public void onFail(ErrorMessage msg) { got.add("onFail"); }
    public void onShow() { got.add("onShow"); }
    /**
     * The three onShow overloads record only whether an ad object was handed over, as "onShow
     * true".
     */
    public void onShow(LifeInterstitial ad) { got.add("onShow " + (ad != null)); }
    public void onShow(LifeBanner ad) { got.add("onShow " + (ad != null)); }
    public void onShow(LifeFeed ad) { got.add("onShow " + (ad != null)); }
    public void onClick() { got.add("onClick"); }
    public void onClose() { got.add("onClose"); }
    /**
     * Code and text are kept, so a test can tell which failure was reported.
     */
    public void onError(ErrorMessage msg) { got.add("onError " + msg.errorCode + " " + msg.errorMessage); }
    public void onTimeOver() { got.add("onTimeOver"); }
    public void onTimeout() { got.add("onTimeout"); }
    public void onSkip() { got.add("onSkip"); }
    public void onRewardVerify(boolean verify, String args) { got.add("onRewardVerify " + verify + " " + args); }

    /** The engine's config names media-1 for quys: QYSdk.init fetches its own config, which is awaited too. */
    private void init(String appId) throws Exception {
        server = new StubAdServer();
        // Both base URLs are static, so they point at this test's server port and are reset in
        // tearDown.
        AdLoader.baseUrl = server.url();
        TopFlowSDK.configUrl = server.url() + "/engine/config";
        activity = page(Robolectric.buildActivity(Activity.class)).get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Clearing the stored config makes the await below wait for the config QYSdk fetches now,
        // not one left by an earlier test.
        ConfigManager.getInstance().setConfig(null);
        TopFlowSDK.getInstance().init(activity, appId, this);
        // onSuccess alone is not enough: the ad SDK's own config arrives separately, and slot
        // checks need it.
        await(() -> got.contains("onSuccess") && ConfigManager.getInstance().getConfig() != null);
        // Init events are dropped so each test's list starts with the ad's own events.
        got.clear();
    }

    @After
    public void tearDown() {
        // Video views are released before their pages are destroyed, so no player outlives the
        // test.
        QYVideoView.releaseAllVideos();
        for (ActivityController<?> page : pages) page.pause().stop().destroy();
        server.stop();
        AdLoader.baseUrl = "";
        TopFlowSDK.configUrl = "";
    }

    private <T extends Activity> ActivityController<T> page(ActivityController<T> controller) {
        pages.add(controller);
        // setup runs create, start, resume and makes the activity visible, as a shown page would
        // be.
        return controller.setup();
    }

    /** The page the ad starts, driven as the system would. */
    private <T extends Activity> T started(Class<T> type) throws Exception {
        // getNextStartedActivity consumes the intent, so a later call waits for a newer launch.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return page(Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity())).get();
    }

    private void destroyPage() {
        // The page is removed from pages as well, so tearDown does not destroy it a second time.
        pages.remove(pages.size() - 1).pause().stop().destroy();
    }

    @Test
    public void fullShowsTheSplashAndClosesOnSkip() throws Exception {
        init("quys");
        TopFlowSDK.getInstance().full(activity, container, this);
        await(() -> got.contains("onShow"));
        // The skip click is handled within the call, so the assertion follows with no wait; the
        // expected list has onClose and no onSkip.
        container.findViewById(R.id.skip_ll).performClick();
        assertEquals("[onShow, onClose]", got.toString());
    }

    @Test
    public void interstitialShowsItsPage() throws Exception {
        init("quys");
        TopFlowSDK.getInstance().interstitial(activity, this);
        DialogAdvertActivity page = started(DialogAdvertActivity.class);
        page.findViewById(R.id.iv_pic).performClick();
        page.findViewById(R.id.close_btn).performClick();
        destroyPage();
        // onClose is awaited because it may arrive only after the page is destroyed.
        await(() -> got.contains("onClose"));
        assertEquals("[onShow true, onClick, onClose]", got.toString());
    }

    @Test
    public void rewardVideoGivesTheRewardWithTheCustomData() throws Exception {
        init("quys");
        // Robolectric's media player plays only registered sources: this registers the server's
        // mp4 with a 20,000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The expected onRewardVerify args are "coins", the rewardStr passed here, not the unitId
        // "coin".
        TopFlowSDK.getInstance().rewardVideo(activity, "coin", 5, "coins", this);
        VideoActivity page = started(VideoActivity.class);
        // Advancing the main looper 21 s runs the 20 s video to its end, which grants the reward
        // and shows the end-close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(21000));
        page.findViewById(R.id.bn_end_close).performClick();
        destroyPage();
        assertEquals("[onShow, onRewardVerify true coins, onClose]", got.toString());
    }

    @Test
    public void bannerAndFeedAreShownInTheirContainers() throws Exception {
        init("quys");
        // The adapter is called directly with a null restart listener, as the engine does for a
        // platform with no successor.
        QysAdapter.getInstance().showBanner(activity, container, 320, this, null);
        await(() -> got.contains("onShow true"));
        // The banner view is laid out at the requested 320 width.
        assertEquals(320, container.getChildAt(0).getWidth());

        FrameLayout feed = new FrameLayout(activity);
        QysAdapter.getInstance().showFeed(activity, feed, 320, 0, this, null);
        // the SDK is ready once, when the picture arrives
        await(() -> got.size() == 2);
        assertEquals("[onShow true, onShow true]", got.toString());
        assertEquals(1, feed.getChildCount());
        feed.getChildAt(0).findViewById(R.id.iv_close).performClick();
        // Closing the feed removes its view from the container and reports onClose.
        assertEquals(0, feed.getChildCount());
        assertEquals("[onShow true, onShow true, onClose]", got.toString());
    }

    /** An unknown slot fails the SDK check (10017), which restarts on the next platform or, on the last (or a feed's), is reported. */
    @Test
    public void failedSlotRestartsOnTheNextPlatformOrIsReported() throws Exception {
        // The config for this app id makes quys fail its slot check, so full restarts on the next
        // platform while the other kinds report their error.
        init("quys-fallback");
        TopFlowSDK.getInstance().full(activity, container, this);
        // The next platform's splash is already in the container when full returns, so the failure
        // and the restart both happen within the call.
        assertEquals("Ad: ow-splash-1", text((ViewGroup) container.getChildAt(0)));
        TopFlowSDK.getInstance().interstitial(activity, this);
        TopFlowSDK.getInstance().rewardVideo(activity, "coin", 5, "coins", this);
        QysAdapter.getInstance().showFeed(activity, container, 320, 0, this, null);
        // One onShow for full and one 10017 error each for interstitial, rewardVideo and feed.
        assertEquals("[onShow, onError 10017 广告加载失败, onError 10017 广告加载失败, onError 10017 广告加载失败]", got.toString());
    }
}

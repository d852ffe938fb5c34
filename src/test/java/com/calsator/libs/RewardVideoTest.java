/*
 * Drives the reward video ad end to end under Robolectric against a StubAdServer. Each test loads
 * a slot and lets the ad start VideoActivity from a plain host Activity. It builds that activity
 * from the started intent, advances the main looper past the end of the video, then checks both
 * the listener calls and the requests the server saw. setUp points the static AdLoader.baseUrl at
 * a fresh server, resets and re-initialises the SDK config, and registers a 6000 ms video for the
 * server's media URL. Listener calls go into one list as strings, so a whole sequence can be
 * compared as text.
 */
package com.calsator.libs;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static com.garbefen.topflowengine.openapi.Ads.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsator.libs.ad.loader.RewardVideoLoader;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.open.QYRewardVideoAd;
import com.calsator.libs.open.QYRewardVideoListener;
import com.calsator.libs.ui.activity.VideoActivity;
import com.calsator.libs.ui.activity.WebAdActivity;
import com.calsator.libs.utils.ScreenOrientation;
import com.calsator.libs.video.QYVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    private StubAdServer server;
    private Activity host;
    /**
     * Every listener callback appends one entry here, errors as "error" plus the code, so one
     * toString comparison checks both order and count.
     */
    private final List<String> calls = new ArrayList<>();
    private final QYRewardVideoListener listener = new QYRewardVideoListener() {
        public void onAdClick() { calls.add("click"); }
        public void onAdClose() { calls.add("close"); }
        public void onAdError(int code, String msg) { calls.add("error " + code); }
        public void onAdReady() { calls.add("ready"); }
        public void onAdReward() { calls.add("reward"); }
        public void onAdSuccess() { calls.add("success"); }
        public void onAdVideoCompletion() { calls.add("completion"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        AdLoader.baseUrl = server.url();
        // Clears any config an earlier test left in the singleton, so the wait below only passes
        // once init has set a new one.
        ConfigManager.getInstance().setConfig(null);
        QYSdk.init(RuntimeEnvironment.getApplication(), "media-1");
        await(() -> ConfigManager.getInstance().getConfig() != null);
        video(6000); // a short video still reaches the reward window (80, 85)
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases any player a test left behind before the server that serves its media is
        // stopped.
        QYVideoView.releaseAllVideos();
        server.stop();
        AdLoader.baseUrl = "";
    }

    /** Load, show, play to the end with the reward, click the end page, close. */
    @Test
    public void loadShowPlayRewardClickClose() throws Exception {
        // The ad was created without an orientation, so the page asks for none.
        ActivityController<VideoActivity> controller = show(load("reward-web")::showAd);
        VideoActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Toggling sound here is what later produces the single "mute" track request.
        activity.findViewById(R.id.bn_sound).performClick();
        // 7000 ms of looper time passes the 6000 ms video registered in setUp, so playback
        // completes and the end card appears.
        idle(7000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_video_end_new_fl).getVisibility());
        WebView end = activity.findViewById(R.id.web_vodeo_end_new);
        assertEquals(server.url() + "/page/end.html", shadowOf(end).getLastLoadedUrl());

        tap(activity, end); // ignored until the page has loaded
        assertEquals("[success, ready, reward, completion]", calls.toString());
        // Robolectric loads no page, so the finished callback is fired by hand to let the next tap
        // through.
        shadowOf(end).getWebViewClient().onPageFinished(end, "");
        tap(activity, end);
        // The second tap opens the landing page in WebAdActivity, and its coordinates reach the
        // click track as x=30&y=40.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/page/landing.html", page.getStringExtra("webUrl"));

        activity.findViewById(R.id.bn_end_close).performClick();
        controller.pause().stop().destroy();
        assertEquals("[success, ready, reward, completion, click, close]", calls.toString());
        // Each event must be tracked exactly once; the loop waits on them in turn because the
        // requests arrive asynchronously.
        for (String e : new String[]{"loaded", "imp", "vstart", "vplay", "mute", "q2", "vend", "click", "ldp", "close"})
            await(() -> count(server, "/track?e=" + e + "&slot=reward-web") == 1);
        assertEquals(1, count(server, "/track?e=click&slot=reward-web&x=30&y=40"));
        // The completion report for this ad reaches the server once.
        assertEquals(1, count(server, "/report/event?event=report&advertType=4&code=reward-web"));
    }

    @Test
    public void errorsReachTheListenerAndALoadErrorIsReportedOnce() throws Exception {
        // reward-9 fails before any request is made, which gives the leading 10017.
        new QYRewardVideoAd(host, "reward-9", listener).loadAd();
        File root = Files.createTempDirectory("reward").toFile();
        server.stop();
        // The new server serves files from an empty temp directory, so the reward ad request fails
        // until the file below is written.
        server = new StubAdServer(root); // 404, then [] once ad/reward.json exists
        AdLoader.baseUrl = server.url();
        QYRewardVideoAd ad = new QYRewardVideoAd(host, "reward-web", listener);
        // This load and the next both meet the 404 and each give -102, yet the loadError report is
        // expected only once.
        ad.loadAd();
        await(() -> calls.size() == 2);
        ad.loadAd();
        await(() -> calls.size() == 3);
        new File(root, "ad").mkdir();
        // An empty JSON list is an answer with no ad, which the third load turns into 10010.
        Files.write(new File(root, "ad/reward.json").toPath(), "[]".getBytes());
        ad.loadAd();
        await(() -> calls.size() == 4);
        // With nothing loaded, showAd starts no page, and as the sleep and the final list show, it
        // calls no listener method.
        ad.showAd();
        assertNull(shadowOf(host).getNextStartedActivity());
        Thread.sleep(300);
        assertEquals("[error 10017, error -102, error -102, error 10010]", calls.toString());
        assertEquals(1, count(server, "/report/event?event=loadError&advertType=4&code=-102"));
    }

    /** Reward and close once per show, completion report once per ad; inline HTML end card. */
    @Test
    public void onceOnlyEventsAndHtmlEndCard() throws Exception {
        QYRewardVideoAd ad = load("reward-html");
        for (int i = 0; i < 2; i++) {
            // Each round asks for the show twice, but only one VideoActivity is built and ready is
            // heard once per round.
            ActivityController<VideoActivity> controller = show(() -> { ad.showAd(); ad.showAd(); });
            idle(7000);
            WebView web = controller.get().findViewById(R.id.web_vodeo_end_new);
            assertEquals(View.VISIBLE, web.getVisibility());
            // reward-html's end card is inline HTML passed through loadDataWithBaseURL, not a URL.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<html>"));
            // Only the first round uses the close button; the second page is just destroyed, yet
            // each round still ends in one close callback and one close track request.
            if (i == 0) controller.get().findViewById(R.id.bn_end_close).performClick();
            controller.pause().stop().destroy();
        }
        assertEquals("[success, ready, reward, completion, close, ready, reward, completion, close]", calls.toString());
        await(() -> count(server, "/track?e=close&slot=reward-html") == 2);
        // Across two shows, the completion report reaches the server only once.
        assertEquals(1, count(server, "/report/event?event=report&advertType=4&code=reward-html"));
    }

    /** A second intent to the shown page plays the video again, and that start is reported as a replay. */
    @Test
    public void newIntentReplaysAndReportsTheReplay() throws Exception {
        ActivityController<VideoActivity> controller = show(load("reward-web")::showAd);
        idle(7000);
        assertEquals(0, count(server, "/track?e=replay&slot=reward-web"));
        // Re-delivering the page's own intent restarts the video; no replay was tracked before it,
        // and exactly one is tracked after.
        controller.newIntent(controller.get().getIntent());
        idle(100);
        await(() -> count(server, "/track?e=replay&slot=reward-web") == 1);
        controller.pause().stop().destroy();
    }

    /** An orientation asked for is forced and sizes the (image) end card; a rotation follows the device. */
    @Test
    public void orientationAndImageEndCard() throws Exception {
        // The loader is built directly so an orientation can be asked for, and HORIZONTAL leads to
        // SCREEN_ORIENTATION_LANDSCAPE below.
        RewardVideoLoader loader = new RewardVideoLoader(host, "reward-image", "", ScreenOrientation.HORIZONTAL);
        loader.load(listener);
        await(() -> calls.contains("success"));
        ActivityController<VideoActivity> controller = show(loader::show);
        VideoActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View end = activity.findViewById(R.id.layout_video_end_new_ll);
        assertEquals(240, end.getLayoutParams().width); // shorter side 320 - 2 * 40
        assertEquals(240, end.getLayoutParams().height);
        // Copies the current configuration and changes only its orientation, so the change below
        // acts as a device rotation.
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(230, end.getLayoutParams().width); // 320 - 2 * 45

        idle(7000);
        // After the video ends, the image end card stays visible and the WebView end card stays
        // hidden.
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_vodeo_end_new).getVisibility());
        // The icon is fetched asynchronously, hence the wait for a drawable.
        await(() -> ((ImageView) activity.findViewById(R.id.iv_icon_loadingpage)).getDrawable() != null);
        TextView button = activity.findViewById(R.id.btn_download_loadingpage);
        assertEquals(activity.getString(R.string.qys_look_detail), button.getText().toString());
        button.performClick();
        assertEquals("click", calls.get(calls.size() - 1));
        controller.pause().stop().destroy();
    }

    /**
     * Returns only after "success" is heard; a slot whose load fails would leave the wait
     * unsatisfied.
     */
    private QYRewardVideoAd load(String slot) throws Exception {
        QYRewardVideoAd ad = new QYRewardVideoAd(host, slot, listener);
        ad.loadAd();
        await(() -> calls.contains("success"));
        return ad;
    }

    /**
     * Runs the given show call, then builds and sets up VideoActivity from the intent the host
     * just started; the show call must have started one, or getNextStartedActivity returns null.
     */
    private ActivityController<VideoActivity> show(Runnable showAd) {
        showAd.run();
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /**
     * Gives ShadowMediaPlayer a duration and zero preparation delay for the ad's media URL;
     * without this the shadow player has no info for that source.
     */
    private void video(int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The activity records the tap; the end page gets it (Robolectric lays no WebView out). */
    private static void tap(Activity activity, View page) {
        // A DOWN then an UP, both at (30, 40) with zero times; each event goes first to the
        // activity, then straight to the page.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 30, 40, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 30, 40, 0));
        }
    }

    /**
     * Advances the main looper's clock by the given time and runs every task due within it, which
     * is how video playback and timers move on.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

/*
 * Robolectric tests of the splash ad, built through QYSplashAd or MQYSplashAd into a FrameLayout
 * on a fresh activity. The listener writes each callback into events and stamps readyAt. at() then
 * advances the paused main-looper clock to fixed offsets from that moment, so countdown checks
 * land just before and just after a deadline. setUp clears ConfigManager and waits until
 * QYSdk.init has fetched a config from the StubAdServer before any ad is built. Checks read the
 * callback list, view text and the server's tracking log, which tracks reduces to a sorted set.
 */
package com.calsator.libs.splash;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsator.libs.QYSdk;
import com.calsator.libs.R;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.open.QYSplashAd;
import com.calsator.libs.open.QYSplashListener;
import com.calsator.libs.opens.MQYSplashAd;
import com.calsator.libs.ui.activity.WebAdActivity;
import com.calsator.libs.video.QYVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private final List<String> events = new ArrayList<>();
    private final QYSplashListener listener = new QYSplashListener() {
        public void onAdError(int code, String msg) { events.add("error " + code); }
        public void onAdReady() { events.add("ready"); readyAt = SystemClock.uptimeMillis(); }
        public void onAdDismissed() { events.add("dismissed"); }
        public void onAdClick() { events.add("click"); }
    };
    private long readyAt;
    private StubAdServer server;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        AdLoader.baseUrl = server.url();
        // Without clearing, a config left from an earlier test would satisfy the await below at
        // once.
        ConfigManager.getInstance().setConfig(null);
        QYSdk.init(RuntimeEnvironment.getApplication(), "media-1", "oaid-1");
        await(() -> ConfigManager.getInstance().getConfig() != null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        // releaseAllVideos is static and acts on every player, so a video splash can't outlive its
        // test.
        QYVideoView.releaseAllVideos();
        server.stop();
        AdLoader.baseUrl = "";
    }

    /** QYSplashAd loads splash-image (showDuration 3), shows it and closes when the countdown ends. */
    @Test
    public void imageSplashShowsAndClosesWhenCountdownEnds() throws Exception {
        new QYSplashAd(activity, container, "splash-image", listener);
        await(() -> events.contains("ready"));
        ImageView image = container.findViewById(R.id.iv_flash);
        // ready can come before the image is set, so the drawable is awaited on its own.
        await(() -> image.getDrawable() != null);
        // With showDuration 3, the ad is still open at 2.9 s and dismissed at 3.1 s.
        at(2900);
        assertEquals("[ready]", events.toString());
        at(3100);
        assertEquals("[ready, dismissed]", events.toString());
        assertEquals("0s", text(R.id.tv_time));
        // imp carries 320x470, which is Robolectric's default screen.
        assertTracks("[close, countdown, imp&slot=splash-image&w=320&h=470, loaded]");
        assertNotNull(find("/ad/splash?id=splash-image&key=key-splash-image"));
    }

    /** 1-4 s are kept, anything else is 5 s (splash-long asks 8); skip closes at once and stops the countdown. */
    @Test
    public void countdownFallsBackToFiveSecondsAndSkipClosesAtOnce() throws Exception {
        new MQYSplashAd(activity, "splash-long", "key-splash-long", "").load(container, listener);
        await(() -> events.contains("ready"));
        at(4900);
        assertEquals("[ready]", events.toString());
        at(5100);
        assertEquals("[ready, dismissed]", events.toString());

        // The server log isn't cleared, so the tracks checked at the end hold both ads' requests.
        events.clear();
        container.removeAllViews();
        new QYSplashAd(activity, container, "splash-image", listener);
        await(() -> events.contains("ready"));
        container.findViewById(R.id.skip_ll).performClick();
        // readyAt now belongs to the second ad. Five seconds after it no second dismissed appears,
        // so skip stopped the countdown.
        at(5000);
        assertEquals("[ready, dismissed]", events.toString());
        // There is no bare countdown entry, because the skipped ad sent none. tracks keeps
        // splash-long's slot because its pattern strips only splash-image and splash-video.
        assertTracks("[close, countdown&slot=splash-long, imp&slot=splash-image&w=320&h=470, loaded]");
    }

    /** A click tracks with the touch point and opens the deep link; the countdown then doesn't close, the return does. */
    @Test
    public void clickOpensDeepLinkAndAdClosesOnReturn() throws Exception {
        // window(false) after the click stands for the opened deep link covering the splash, and
        // window(true) later stands for the return.
        window(true);
        new QYSplashAd(activity, container, "splash-image", listener);
        await(() -> events.contains("ready"));
        SplashView view = (SplashView) container.getChildAt(0);
        // Down at (10,20) and up at (12,22) become x, y, ux and uy in the click track.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 22, 0));
        window(false);
        at(3100);
        assertEquals("[ready, click]", events.toString());
        assertEquals("topflow-example://open", shadowOf(activity).getNextStartedActivity().getDataString());
        window(true);
        assertEquals("[ready, click, dismissed]", events.toString());
        assertTracks("[click&slot=splash-image&x=10&y=20&ux=12&uy=22, close, countdown, dlok, imp&slot=splash-image&w=320&h=470, loaded]");

        // a deep link nothing answers falls back to the landing page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, this ad's deep link resolves to nothing, so its click falls
        // back to the landing page.
        new QYSplashAd(activity, container, "splash-image", listener);
        await(() -> events.size() == 4);
        // The first splash view stays at index 0, so the new one is child 1.
        container.getChildAt(1).findViewById(R.id.layout_bottom).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/page/landing.html", page.getStringExtra("webUrl"));
        assertEquals("[ready, click, dismissed, ready, click]", events.toString());
        await(() -> find("/track?e=dlfail") != null);
    }

    /** splash-video (no showDuration: 5 s) on an 8 s video: the countdown runs 5s to 1s from the seconds left and closes at 5 s. */
    @Test
    public void videoSplashCountsDownFromTheVideo() throws Exception {
        // MediaInfo(8000, 0) gives the shadow player an 8 s clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        new QYSplashAd(activity, container, "splash-video", listener);
        await(() -> events.contains("ready"));
        at(50);
        assertEquals("5s 跳过", text(R.id.tv_time));
        at(4900);
        assertEquals("1s 跳过", text(R.id.tv_time));
        assertEquals("[ready]", events.toString());
        at(5100);
        assertEquals("[ready, dismissed]", events.toString());
        // Unlike the image ad, the video ad sends no countdown track; its playback tracks appear
        // instead.
        assertTracks("[close, imp&slot=splash-video&w=320&h=470, loaded, q1, q2, vpause, vstart]");
    }

    /** An empty answer is 10010; an unknown slot fails validation (10017) or, past it, the request (reported). */
    @Test
    public void failuresReachTheListener() throws Exception {
        // The two loads run together. The order asserted below shows that QYSplashAd's validation
        // error arrives before MQYSplashAd's answer.
        new QYSplashAd(activity, container, "splash-none", listener);
        new MQYSplashAd(activity, "splash-empty", "k", "").load(container, listener);
        await(() -> events.size() == 2);
        // MQYSplashAd takes splash-none past validation, so the request itself fails and is
        // reported with code -102.
        new MQYSplashAd(activity, "splash-none", "k", "").load(container, listener);
        await(() -> events.size() == 3);
        assertEquals("[error 10017, error 10010, error -102]", events.toString());
        await(() -> find("/report/event?event=loadError&advertType=1&code=-102") != null);
    }

    private String text(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    /** Waits until the tracking requests ("e=" part, splash-image/-video slot dropped, sorted) are these. */
    private void assertTracks(String expected) throws Exception {
        // The finally repeats the check as an assertEquals, so a timeout shows the expected and
        // actual tracks instead of only "timed out".
        try {
            await(() -> expected.equals(tracks()));
        } finally {
            assertEquals(expected, tracks());
        }
    }

    private String tracks() {
        TreeSet<String> tracks = new TreeSet<>();
        for (String request : server.requests()) {
            // substring(9) drops the nine characters of "/track?e=". The $ anchor strips only a
            // trailing slot, so "imp&slot=splash-image&w=320&h=470" keeps its slot.
            if (request.startsWith("/track?e=")) tracks.add(request.substring(9).replaceAll("&slot=splash-(image|video)$", ""));
        }
        return tracks.toString();
    }

    private String find(String prefix) {
        for (String request : server.requests()) if (request.startsWith(prefix)) return request;
        return null;
    }

    /** Shows or hides the activity's window, as the window manager does when another activity covers it. */
    private void window(boolean visible) {
        // dispatchAppVisibility sends the change down the view tree, and 20 ms of idling runs the
        // callbacks it posts.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the fake clock is millis past onAdReady. */
    private void at(long millis) {
        // Subtracting the current uptime measures millis from readyAt. For example, with readyAt
        // 1000 and uptime 1500, at(2900) idles 2400 ms and reaches 3900.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(readyAt + millis - SystemClock.uptimeMillis()));
    }
}

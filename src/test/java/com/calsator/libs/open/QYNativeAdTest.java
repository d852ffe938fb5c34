/*
 * Tests the native ad's rendered view, MediaAdView, under Robolectric. show() builds a QYNativeAd
 * for a slot and loads it into a FrameLayout. The listener acts like an app: it calls showAd on
 * success, adds the rendered view to the container and removes it on close, so each test gets the
 * view back as the container's first child. Tests then click through the view, bind beans to views
 * directly, post EventBus events and drive MediaService, checking the events list and the requests
 * the StubAdServer counted. The local await polls under a wall-clock limit while idling the main
 * looper.
 */
package com.calsator.libs.open;

import static com.garbefen.topflowengine.openapi.Ads.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsator.libs.QYSdk;
import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.service.MediaService;
import com.calsator.libs.splash.MediaAdView;
import com.calsator.libs.ui.activity.WebAdActivity;
import com.calsator.libs.video.QYVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class QYNativeAdTest {

    private StubAdServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private FrameLayout container;
    private QYNativeAd ad;
    private final List<String> events = new ArrayList<>();
    /** What an app (or QysAdapter.showFeed) does: show on success, add the rendered view, drop it on close. */
    private final QYNativeListener listener = new QYNativeListener() {
        public void onAdClick() { events.add("click"); }
        public void onAdClose() { events.add("close"); container.removeAllViews(); }
        public void onAdError(int code, String msg) { events.add("error " + code); }
        public void onAdReady() { events.add("ready"); }
        // Uses the ad field, so show() must assign it before loadAd.
        public void onAdSuccess() { events.add("success"); ad.showAd(); }
        public void onRenderFail(int code, String msg) { events.add("renderFail " + code); }
        public void onRenderSuccess(View view) { events.add("render"); container.addView(view); }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        AdLoader.baseUrl = server.url();
        ConfigManager.getInstance().setConfig(null);
        // Clears the config singleton first so the wait ends only on the config this init fetches;
        // this init also passes "oaid-1".
        QYSdk.init(RuntimeEnvironment.getApplication(), "media-1", "oaid-1");
        await(() -> ConfigManager.getInstance().getConfig() != null);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        QYVideoView.releaseAllVideos();
        // Destroys the host activity built for this test.
        controller.destroy();
        server.stop();
        AdLoader.baseUrl = "";
    }

    private MediaAdView show(String slot) throws Exception {
        // Resets state from an earlier call so one test can render several slots in turn; ad is
        // replaced before loadAd because onAdSuccess calls showAd on it.
        events.clear();
        container.removeAllViews();
        ad = new QYNativeAd(activity, slot, listener);
        ad.loadAd(container);
        // Waits for render rather than success, because the view is in the container only once the
        // listener has added it.
        await(() -> events.contains("render"));
        return (MediaAdView) container.getChildAt(0);
    }

    @Test
    public void bigPictureIsRenderedClickedClosedAndReported() throws Exception {
        MediaAdView view = show("native-big");
        // The picture arrives asynchronously.
        await(() -> ((ImageView) view.findViewById(R.id.iv_pic)).getDrawable() != null);
        assertEquals("Ad native-big", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        view.findViewById(R.id.layout_main).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), page.getComponent().getClassName());
        view.findViewById(R.id.iv_close).performClick();
        assertEquals(0, container.getChildCount());
        // ready and the display come once, when the picture arrives
        assertEquals("[success, render, ready, click, close]", events.toString());
        awaitRequests("/ad/native?id=native-big&key=key-native-big", "/track?e=loaded&slot=native-big",
                "/track?e=imp&slot=native-big", "/track?e=click&slot=native-big", "/track?e=close&slot=native-big");
        // The imp request appears exactly once, although awaitRequests only required at least one.
        assertEquals(1, count(server, "/track?e=imp&slot=native-big"));

        // The removed view, bound to another ad (the listener adds it again), hears download events and reports that ad's close.
        FlashBean next = new FlashBean();
        next.imgUrl = server.url() + "/media/ad.png";
        next.reportCloseNew = new String[]{server.url() + "/track?e=close&slot=next"};
        view.bindAd(next, listener);
        // The posted event carries a track URL that the rebound view is expected to request.
        EventBus.getDefault().post(new AdvertEvent(5, new String[]{server.url() + "/track?e=dstart&slot=next"}));
        view.findViewById(R.id.iv_close).performClick();
        awaitRequests("/track?e=dstart&slot=next", "/track?e=close&slot=next");
    }

    @Test
    public void layoutFollowsCreativeType() throws Exception {
        MediaAdView small = show("native-small");
        await(() -> ((ImageView) small.findViewById(R.id.iv_pic)).getDrawable() != null);
        // The small layout has no iv_pic1 at all, unlike the three-picture array layout.
        assertNull(small.findViewById(R.id.iv_pic1));

        MediaAdView array = show("native-array");
        for (int id : new int[]{R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3}) {
            // id is fresh on each iteration, so each lambda waits on its own picture.
            await(() -> ((ImageView) array.findViewById(id)).getDrawable() != null);
        }

        // video: starts by itself on Wi-Fi when visible, the timer counts the seconds left, sound toggles
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A 5000 ms video with no preparation delay, so the timer first reads 00:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaAdView video = show("native-video");
        TextView time = video.findViewById(R.id.tv_time);
        assertEquals("00:05", time.getText().toString());
        await(() -> !"00:05".equals(time.getText().toString()));
        // The first change replaces the 00:05 duration with "5s".
        assertEquals("5s", time.getText().toString());
        video.findViewById(R.id.bn_sound).performClick();
        awaitRequests("/track?e=vstart&slot=native-video", "/track?e=mute&slot=native-video");
    }

    @Test
    public void missingPicturesAndFailedLoads() throws Exception {
        // Type 5 is given only two URLs; the view is still titled, yet no picture is requested and
        // iv_pic1 stays empty.
        FlashBean two = new FlashBean();
        two.creativeType = 5;
        two.title = "two";
        two.imgUrlList = Arrays.asList(server.url() + "/media/ad.png?n=1", server.url() + "/media/ad.png?n=2");
        MediaAdView array = new MediaAdView(activity, null);
        array.bindAd(two, listener);
        FlashBean broken = new FlashBean();
        broken.imgUrl = server.url() + "/media/none.png";
        MediaAdView big = new MediaAdView(activity, null);
        big.bindAd(broken, listener);
        new MediaAdView(activity, null).bindAd(null, listener);

        // Waits for error 10012 before checking that the view bound to the missing picture is
        // gone.
        await(() -> events.contains("error 10012"));
        assertEquals(View.GONE, big.getVisibility());
        assertEquals("two", ((TextView) array.findViewById(R.id.tv_title)).getText().toString());
        assertNull(((ImageView) array.findViewById(R.id.iv_pic1)).getDrawable());
        // Zero requests with this prefix, so neither of the array's URLs was fetched.
        assertEquals(0, count(server, "/media/ad.png"));
        assertEquals("[render, ready, render, renderFail 10015, error 10012]", events.toString());
    }

    @Test
    public void downloadableClickResolvesTheLinkAndDownloadsThroughMediaService() throws Exception {
        MediaAdView view = show("native-download");
        view.findViewById(R.id.layout_main).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaService.class.getName(), download.getComponent().getClassName());
        // A downloadable ad starts MediaService instead of a landing page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the service's download events come back to the view, which reports them with the click id
        Robolectric.buildService(MediaService.class, download).create().startCommand(0, 1);
        // Waits for the resolved click and the APK fetch, then for three tracks, each carrying
        // cid=click-native-download and its own a value.
        awaitRequests("/click?slot=native-download", "/media/com.example.game_1.apk",
                "/track?e=dstart&slot=native-download&cid=click-native-download&a=5",
                "/track?e=dok&slot=native-download&cid=click-native-download&a=7",
                "/track?e=istart&slot=native-download&cid=click-native-download&a=8");
    }

    /**
     * Waits for at least one request with each prefix, one prefix after another.
     */
    private void awaitRequests(String... prefixes) throws Exception {
        for (String prefix : prefixes) await(() -> count(server, prefix) > 0);
    }

    /**
     * Fails after 10 s of wall time; each round idles the main looper for 10 ms and sleeps 10 ms,
     * so both posted UI work and background requests move on.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}

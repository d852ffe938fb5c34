/*
 * Tests the interstitial ad under Robolectric against a StubAdServer. load() starts a load and
 * waits for any new listener entry, so it returns after either success or an error. showAd then
 * starts DialogAdvertActivity from the host, and open() checks that intent and builds the page
 * from it. Tests drive the page's views and the main looper, then compare the heard list and the
 * server's request counts. setUp resets the static config and base URL for each test, and tearDown
 * releases videos and stops the server.
 */
package com.calsator.libs.open;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static com.garbefen.topflowengine.openapi.Ads.count;
import static com.garbefen.topflowengine.openapi.Ads.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calsator.libs.QYSdk;
import com.calsator.libs.R;
import com.calsator.libs.ad.adapter.InterstitialAdapter;
import com.calsator.libs.config.AppConfig;
import com.calsator.libs.config.AppInfo;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.ui.activity.DialogAdvertActivity;
import com.calsator.libs.ui.activity.WebAdActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class QYInterstitialAdTest {

    private StubAdServer server;
    private Activity host;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        AdLoader.baseUrl = server.url();
        // Clears the config singleton so the wait ends only on the config init fetches now.
        ConfigManager.getInstance().setConfig(null);
        QYSdk.init(RuntimeEnvironment.getApplication(), "media-1");
        await(() -> ConfigManager.getInstance().getConfig() != null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        QYVideoView.releaseAllVideos();
        server.stop();
        AdLoader.baseUrl = "";
    }

    /** Load, show on success, ready, click opens the landing page, close; each step reported. */
    @Test
    public void loadShowClickClose() throws Exception {
        QYInterstitialAd ad = load("interstitial-image");
        ad.showAd();
        ActivityController<DialogAdvertActivity> page = open();
        DialogAdvertActivity activity = page.get();
        // An image creative leaves the video view hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_video).getVisibility());
        assertEquals("[success, ready]", heard.toString());

        activity.findViewById(R.id.iv_pic).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/page/landing.html", web.getStringExtra("webUrl"));

        // The button and the page's end both post a close: the listener hears one.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        page.pause().stop().destroy();
        // Lets both posted closes run before the list is checked, so a duplicate would show up.
        idle(300);
        assertEquals("[success, ready, click, close]", heard.toString());
        await(() -> count(server, "/track?e=close&slot=interstitial-image") == 1);
        // Exactly one ad request, carrying the slot id and its key.
        assertEquals(1, count(server, "/ad/interstitial?id=interstitial-image&key=key-interstitial-image"));
        assertEquals(1, count(server, "/track?e=loaded&slot=interstitial-image"));
        // The impression reports the picture's laid-out width, and the count accepts any height
        // after "&h=".
        int width = activity.findViewById(R.id.iv_pic).getWidth();
        assertTrue(width > 0);
        assertEquals(1, count(server, "/track?e=imp&slot=interstitial-image&w=" + width + "&h="));
        assertEquals(1, count(server, "/track?e=click&slot=interstitial-image&x="));

        // A second show of the same ad, asked for twice, is heard again, and closed again once.
        ad.showAd();
        ad.showAd();
        open().pause().stop().destroy();
        // No second success appears because nothing was reloaded; the doubled show adds only one
        // ready and one close.
        assertEquals("[success, ready, click, close, ready, close]", heard.toString());
    }

    /** A slot failing the SDK check never loads; a video creative without a video URL gives 10010. */
    @Test
    public void checksAndMissingMediaGiveErrors() throws Exception {
        // showAd after the failed check starts no page and sends no request.
        load("interstitial-9").showAd();
        assertEquals("[error 10017]", heard.toString());
        assertEquals(0, count(server, "/ad/interstitial"));
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        heard.clear();
        // Installs a config whose checks list names interstitial-nomedia; its load then reaches
        // the server, which tracks it as loaded even though the result is error 10010.
        ConfigManager.getInstance().setConfig(AppConfig.parse(
                "{\"packageName\":\"com.garbefen.topflowengine\",\"checks\":[{\"id\":\"interstitial-nomedia\"}]}"));
        load("interstitial-nomedia");
        await(() -> !heard.isEmpty());
        assertEquals("error 10010", heard.get(0));
        await(() -> count(server, "/track?e=loaded&slot=interstitial-nomedia") == 1);
    }

    /** A video creative plays in the page, its progress is tracked, a tap on it is a click. */
    @Test
    public void videoCreativePlaysAndTracks() throws Exception {
        // A 3000 ms video with no preparation delay; the 4000 ms idle below plays it past its end,
        // so vstart through vend are all tracked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        load("interstitial-video").showAd();
        ActivityController<DialogAdvertActivity> page = open();
        DialogAdvertActivity activity = page.get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_pic).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // A tap on the video's container counts as the ad click.
        activity.findViewById(R.id.video_container).performClick();
        page.pause().stop().destroy();
        idle(300);
        assertEquals("[success, ready, click, close]", heard.toString());
        for (String e : new String[]{"vstart", "q1", "q2", "vend", "click", "close"}) {
            String event = "/track?e=" + e + "&slot=interstitial-video";
            await(() -> count(server, event) == 1);
        }
    }

    /** The adapter under the loader: show displays what load loaded; destroy releases it, so a later show displays nothing. */
    @Test
    public void adapterShowsWhatItLoadedAndDestroyReleasesIt() throws Exception {
        AppInfo config = new AppInfo();
        config.platformId = "interstitial-image";
        config.platformKey = SdkValidator.findKey("interstitial-image");
        // The adapter gets the shared listener, so its calls land in heard too.
        InterstitialAdapter adapter = new InterstitialAdapter(host, config, false, listener, "");
        adapter.load();
        await(() -> heard.contains("success"));
        adapter.show();
        open().pause().stop().destroy();
        // After destroy, show starts no page and produces no listener call.
        adapter.destroy();
        adapter.show();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("[success, ready, close]", heard.toString());
    }

    private final QYInterstitialListener listener = new QYInterstitialListener() {
        public void onAdClick() { heard.add("click"); }
        public void onAdClose() { heard.add("close"); }
        public void onAdError(int code, String msg) { heard.add("error " + code); }
        public void onAdReady() { heard.add("ready"); }
        public void onAdSuccess() { heard.add("success"); }
    };

    private QYInterstitialAd load(String slot) throws Exception {
        QYInterstitialAd ad = new QYInterstitialAd(host, slot, listener);
        // Records the size before the load, so the wait ends on whichever callback comes first,
        // success or error.
        int before = heard.size();
        ad.loadAd();
        await(() -> heard.size() > before);
        return ad;
    }

    private ActivityController<DialogAdvertActivity> open() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DialogAdvertActivity.class.getName(), intent.getComponent().getClassName());
        // The default here is true, so the extra must be present and false.
        assertEquals(false, intent.getBooleanExtra("isFullScreen", true));
        ActivityController<DialogAdvertActivity> page = Robolectric.buildActivity(DialogAdvertActivity.class, intent).setup();
        // Runs the work the page posted during setup before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}

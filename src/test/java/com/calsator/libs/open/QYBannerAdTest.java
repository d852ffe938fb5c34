/*
 * Exercises the banner ad under Robolectric, placing it in a FrameLayout set as the Activity's
 * content. The listener built by listener() records each callback and, when asked, calls showAd
 * from onAdSuccess, as an app adapter would. load() stores the new QYBannerAd in a field before
 * calling loadAd, and that callback depends on it. Assertions then check the view placed in the
 * container, the listener sequence and the requests the StubAdServer recorded.
 */
package com.calsator.libs.open;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static com.garbefen.topflowengine.openapi.Ads.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calsator.libs.QYSdk;
import com.calsator.libs.R;
import com.calsator.libs.ad.adapter.BannerAdapter;
import com.calsator.libs.config.AppInfo;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.config.SdkValidator;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.splash.AdBannerView;
import com.calsator.libs.ui.activity.WebAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class QYBannerAdTest {

    private StubAdServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();
    /**
     * Set by load() before loadAd runs, because onAdSuccess may call showAd on it.
     */
    private QYBannerAd bannerAd;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        AdLoader.baseUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Clears the singleton's config so the wait after init depends only on this test's server.
        ConfigManager.getInstance().setConfig(null);
        QYSdk.init(activity.getApplication(), "media-1");
        await(() -> ConfigManager.getInstance().getConfig() != null);
    }

    @After
    public void tearDown() {
        server.stop();
        AdLoader.baseUrl = "";
    }

    /** As QysAdapter uses it: load, showAd on onAdSuccess, the banner shows; click, then close. */
    @Test
    public void bannerShowsClicksAndClosesInTheContainer() throws Exception {
        load("banner-1", true);
        await(() -> events.contains("ready") && count(server, "/track?e=imp") == 1);
        assertEquals("[success, ready]", events.toString());
        AdBannerView view = (AdBannerView) container.getChildAt(0);
        assertEquals(320, view.getWidth());
        // At 320 wide, a 16:9 image gives 320 * 9 / 16 = 180.
        assertEquals(180, view.getHeight()); // the 16x9 image keeps its ratio
        assertEquals(1, count(server, "/track?e=loaded&slot=banner-1"));
        assertEquals(1, count(server, "/track?e=imp&slot=banner-1&w=320&h=180"));

        long t = SystemClock.uptimeMillis();
        // Down at (12, 34), then up 50 ms later at (13, 35); the click track carries both points
        // as x, y, ux and uy.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 34, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 13, 35, 0));
        await(() -> count(server, "/track?e=click") == 1);
        assertEquals(1, count(server, "/track?e=click&slot=banner-1&x=12&y=34&ux=13&uy=35"));
        assertEquals("[success, ready, click]", events.toString());
        assertEquals(WebAdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.bn_close).performClick();
        // The close button takes the banner out of its container.
        assertEquals(0, container.getChildCount());
        assertEquals("[success, ready, click, close]", events.toString());
        await(() -> count(server, "/track?e=close&slot=banner-1") == 1);
    }

    /** Errors: unknown slot at once, an empty answer as 10010, a finished Activity on show as 10019. */
    @Test
    public void slotCheckEmptyAnswerAndFinishedActivityAreErrors() throws Exception {
        load("banner-9", true);
        // Checked right after load with no wait, so the unknown slot fails synchronously; the zero
        // count shows no ad request was sent.
        assertEquals("[error 10017]", events.toString());
        assertEquals(0, count(server, "/ad/banner"));

        events.clear();
        load("banner-empty", true);
        await(() -> !events.isEmpty());
        assertEquals("[error 10010]", events.toString());
        assertEquals(0, container.getChildCount());

        events.clear();
        // Loads without the automatic show, so showAd can be called after the Activity finishes;
        // that error also comes back synchronously.
        load("banner-1", false);
        await(() -> events.contains("success"));
        activity.finish();
        bannerAd.showAd();
        assertEquals("[success, error 10019]", events.toString());
    }

    /** The adapter under the loader: load() loads, then show(container) shows the banner in that container. */
    @Test
    public void adapterLoadsThenShowsInTheGivenContainer() throws Exception {
        // Builds the adapter's slot config by hand, taking the key SdkValidator holds for the
        // slot.
        AppInfo config = new AppInfo();
        config.platformId = "banner-1";
        config.platformKey = SdkValidator.findKey("banner-1");
        BannerAdapter adapter = new BannerAdapter(activity, config, listener(false), false, null, "");
        adapter.load();
        await(() -> events.contains("success"));
        adapter.show(container);
        await(() -> events.contains("ready"));
        // An exact class match: the container's child must be AdBannerView itself, not a subclass.
        assertEquals(AdBannerView.class, container.getChildAt(0).getClass());
    }

    private void load(String slot, final boolean showOnSuccess) {
        bannerAd = new QYBannerAd(activity, slot, listener(showOnSuccess), 320);
        bannerAd.loadAd(container);
    }

    /**
     * Records each callback in events; with showOnSuccess set, it shows the ad as soon as loading
     * succeeds.
     */
    private QYBannerListener listener(final boolean showOnSuccess) {
        return new QYBannerListener() {
            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdError(int code, String msg) {
                events.add("error " + code);
            }

            @Override
            public void onAdReady() {
                events.add("ready");
            }

            @Override
            public void onAdSuccess() {
                events.add("success");
                if (showOnSuccess) bannerAd.showAd();
            }
        };
    }
}

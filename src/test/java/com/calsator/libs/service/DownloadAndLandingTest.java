/*
 * Robolectric tests of ad downloads and landing pages against a local StubAdServer. Each test
 * loads an ad JSON from stubs/server/data/ad, swaps {server} for the server's URL, and passes the
 * ad to a service starter, ActivityLauncher or WebAdActivity. It then checks the recorded Intents,
 * the files under PathUtils.getBasePath() and the server's request log. setUp points the static
 * AdLoader.baseUrl at the server and registers on the default EventBus, and tearDown reverses
 * both. The await helper idles the main looper while it polls for these results.
 */
package com.calsator.libs.service;

import static com.garbefen.topflowengine.openapi.Ads.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.calsator.libs.QYSdk;
import com.calsator.libs.R;
import com.calsator.libs.bean.AdvertModel;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.report.VideoAdTracker;
import com.calsator.libs.ui.activity.WebAdActivity;
import com.calsator.libs.utils.ActivityLauncher;
import com.calsator.libs.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndLandingTest {

    private StubAdServer server;
    private Application app;
    /**
     * A thread-safe list, because EventBus delivers on the posting thread while await reads the
     * list from the test thread.
     */
    private final List<AdvertEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        AdLoader.baseUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        QYSdk.init(app, "media-1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        // baseUrl is static, so it is cleared here to keep later tests off the stopped server.
        AdLoader.baseUrl = "";
    }

    @Subscribe
    public void onAdvertEvent(AdvertEvent event) {
        events.add(event);
    }

    /** Click resolved, APK written, three events posted, installer opened. */
    @Test
    public void videoDownloadEndsInEventsFileAndInstaller() throws Exception {
        // startDownload only records an Intent. Robolectric runs no services itself, so the next
        // line builds VideoService from that Intent and calls onStartCommand.
        VideoService.startDownload(VideoBean.parseJson(ad("reward", "reward-download")).get(0), new VideoAdTracker());
        Robolectric.buildService(VideoService.class, nextService(VideoService.class)).create().startCommand(0, 1);
        // peek leaves the installer Intent queued for getNextStartedActivity below.
        await(() -> events.size() == 3 && shadowOf(app).peekNextStartedActivity() != null);

        String[] steps = {"dstart", "dok", "istart"};
        for (int i = 0; i < 3; i++) {
            assertEquals(4, events.get(i).getAdvertType());
            // Step i expects character i of "578" as its a= value, so dstart carries a=5, dok a=7
            // and istart a=8.
            assertArrayEquals(new String[]{server.url() + "/track?e=" + steps[i]
                    + "&slot=reward-download&cid=click-reward-download&a=" + "578".charAt(i)}, events.get(i).getData());
        }
        // The saved file is named after the app package, not after the server's
        // com.example.game_1.apk.
        File apk = new File(PathUtils.getBasePath() + "com.example.game.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/com.example.game_1.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        // Reading the Intent's data URI must give the saved file's bytes, so the installer points
        // at that file.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A failed download posts only its start, leaves no file and opens nothing.
        AdvertModel missing = new AdvertModel();
        missing.url = server.url() + "/media/missing.apk";
        missing.appPackageName = "com.example.missing";
        // MediaService is started directly with a hand-built model, which skips click resolution.
        Robolectric.buildService(MediaService.class, new Intent().putExtra("bean", missing)).create().startCommand(0, 1);
        await(() -> events.size() == 4 && server.requests().contains("/media/missing.apk"));
        // Gives late events or activities time to appear before the test asserts that none did.
        Thread.sleep(200);
        assertEquals(4, events.size());
        assertFalse(new File(PathUtils.getBasePath() + "com.example.missing.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A resolved download starts the service; another ad opens its ldp. */
    @Test
    public void launchStartsDownloadServiceOrLandingPage() throws Exception {
        FlashService.startDownload(FlashBean.parseJson(ad("native", "native-download")).get(0), new AdTracker(5));
        // FlashService receives the resolved model as a Serializable extra under "bean".
        AdvertModel model = (AdvertModel) nextService(FlashService.class).getSerializableExtra("bean");
        assertEquals(server.url() + "/media/com.example.game_1.apk?fsname=com.example.game_1.apk", model.url);
        assertEquals(server.url() + "/track?e=dstart&slot=native-download&cid=click-native-download&a=5",
                ((FlashBean) model.reportBean).reportDownStart[0]);

        FlashBean splash = FlashBean.parseJson(ad("splash", "splash-image")).get(0);
        // For this splash ad, launch opens WebAdActivity on its ldp rather than starting
        // FlashService.
        ActivityLauncher.launch(app, splash, new AdTracker(1), FlashService.class);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(splash.ldp, page.getStringExtra("webUrl"));
    }

    /** launchDeepLink: false when the deep link opened, true to fall back. */
    @Test
    public void launchDeepLinkAnswers() {
        // checkActivities(true) makes startActivity throw when nothing resolves the Intent, so an
        // unhandled link counts as failed.
        shadowOf(app).checkActivities(true);
        assertTrue(ActivityLauncher.launchDeepLink(app, ""));
        assertTrue(ActivityLauncher.launchDeepLink(app, "topflow-example://open"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("topflow-example://open"));
        // Once a ResolveInfo matches this VIEW Intent the link opens, so the answer turns false.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        assertFalse(ActivityLauncher.launchDeepLink(app, "topflow-example://open"));
        assertEquals(view.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /** The landing page loads, reports through the model's tracker, hands a download on and closes. */
    @Test
    public void landingPageLoadsReportsAndCloses() throws Exception {
        FlashBean bean = FlashBean.parseJson(ad("splash", "splash-image")).get(0);
        String lp = server.url() + "/track?e=lp";
        bean.reportLandingPageExposure = new String[]{lp + "show"};
        bean.reportLandingPageClick = new String[]{lp + "click"};
        bean.reportLandingPageClose = new String[]{lp + "close"};
        Intent intent = new Intent(app, WebAdActivity.class).putExtra("webUrl", bean.ldp)
                .putExtra("bean", bean.getAiScanAdModel(new AdTracker(1))).putExtra("is_finish", true);
        WebAdActivity page = Robolectric.buildActivity(WebAdActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(bean.ldp, shadowOf(web).getLastLoadedUrl());
        // The page is finished twice, yet the count below allows only one lpshow, so exposure is
        // reported once.
        shadowOf(web).getWebViewClient().onPageFinished(web, bean.ldp);
        shadowOf(web).getWebViewClient().onPageFinished(web, bean.ldp);
        assertFalse(page.isFinishing());

        String apk = server.url() + "/media/com.example.game_1.apk";
        // A download started from the page goes to FlashService and finishes the activity.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 22);
        assertEquals(apk, ((AdvertModel) nextService(FlashService.class).getSerializableExtra("bean")).url);
        assertTrue(page.isFinishing());
        await(() -> server.requests().containsAll(Arrays.asList("/track?e=lpshow", "/track?e=lpclick", "/track?e=lpclose")));
        // The request log in the message helps when this fails; exactly three lp requests means
        // none was repeated.
        assertEquals(server.requests().toString(), 3, server.requests().stream().filter(r -> r.startsWith("/track?e=lp")).count());

        // No page to show: the activity closes at once.
        assertTrue(Robolectric.buildActivity(WebAdActivity.class).setup().get().isFinishing());
    }

    private String ad(String kind, String slot) throws Exception {
        // Replacing each {server} makes the ad's URLs point at this test's server.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/ad/" + kind + "/" + slot + ".json")), "UTF-8")
                .replace("{server}", server.url());
    }

    private Intent nextService(Class<?> service) throws Exception {
        Intent[] found = new Intent[1];
        // getNextStartedService dequeues the Intent, so the short-circuit keeps a found Intent
        // from being replaced by a later poll.
        await(() -> found[0] != null || (found[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(service.getName(), found[0].getComponent().getClassName());
        return found[0];
    }
}

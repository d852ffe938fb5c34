/*
 * Runs the engine and the ad SDK end to end in one Robolectric test, with StubAdServer in the same
 * process answering their requests. run points AdLoader and the engine's config URL at the server,
 * then calls the two uni-app modules and the five ad kinds in turn. After each step, waitFor lets
 * the main looper and background threads deliver callbacks before the next step starts. Ads that
 * open their own screen are launched by startRequestedActivity, because Robolectric only records
 * started Activities.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.calsator.libs.QYSdk;
import com.calsator.libs.config.ConfigManager;
import com.calsator.libs.loader.AdLoader;
import com.calsator.libs.open.QYBannerAd;
import com.calsator.libs.open.QYBannerListener;
import com.calsator.libs.open.QYInterstitialAd;
import com.calsator.libs.open.QYInterstitialListener;
import com.calsator.libs.open.QYNativeAd;
import com.calsator.libs.open.QYNativeListener;
import com.calsator.libs.open.QYRewardVideoAd;
import com.calsator.libs.open.QYRewardVideoListener;
import com.calsator.libs.open.QYSplashAd;
import com.calsator.libs.open.QYSplashListener;
import com.garbefen.topflowengine.openapi.TopFlowSDK;
import com.garbefen.topflowengine.openapi.uni.TopFlowUniModule;
import com.garbefen.topflowengine.openapi.view.UniFrameLayout;
import com.netease.nis.quicklogin.uniplugin.YDQuickLoginModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubAdServer;

/**
 * The start: does the host's part and no more, with Robolectric as the Android host and the ad
 * server stand-in in this process. As uni-app would, it calls TopFlowUniModule and
 * YDQuickLoginModule; as an app would, it calls the ad SDK's five ad kinds. It prints every callback
 * it gets and the requests the stand-in recorded.
 * Run: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The host Activity built in run; container and startRequestedActivity use it, so run must set
     * it before calling either.
     */
    private Activity activity;

    @Test
    public void run() throws Exception {
        // The server starts first, because AdLoader reads baseUrl on every request; the
        // assignments below must come before QYSdk.init and the ad loads.
        StubAdServer server = new StubAdServer();
        AdLoader.baseUrl = server.url();
        TopFlowSDK.configUrl = server.url() + "/engine/config";
        // Robolectric's MediaPlayer plays a source only once it is told its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        say("-- uni-app: TopFlowUniModule");
        UniSDKInstance page = new UniSDKInstance(activity);
        // The double-brace initialiser is an anonymous subclass that sets mUniSDKInstance, since
        // no uni-app runtime is here to do it.
        TopFlowUniModule engine = new TopFlowUniModule() {{ mUniSDKInstance = page; }};
        List<Object> answers = new ArrayList<>();
        // Both invoke forms collect into answers and print, so the wait below ends on the first
        // answer of either kind.
        UniJSCallback uni = new UniJSCallback() {
            public void invoke(Object data) { answers.add(data); say("uni callback: " + data); }
            public void invokeAndKeepAlive(Object data) { invoke(data); }
        };
        engine.init("demo", uni);
        // Ends once init has answered, or after 3000 ms of looper time, which is 300 steps of 10
        // ms.
        waitFor(() -> !answers.isEmpty(), 3000);
        engine.full(new UniFrameLayout(page), uni);
        engine.interstitial(uni);
        engine.rewardVideo("unit", 5, "coins", uni);
        // A condition that is never true makes waitFor run its full time: 500 ms, or 50 looper
        // steps, for the three calls above to report.
        waitFor(() -> false, 500);

        say("-- uni-app: YDQuickLoginModule");
        WXSDKInstance weex = new WXSDKInstance(activity, "file:///android_asset/apps/demo/www/app-service.js");
        YDQuickLoginModule login = new YDQuickLoginModule() {{ mWXSDKInstance = weex; }};
        JSCallback js = data -> say("js callback: " + data);
        // fastjson's parser accepts the unquoted keys and single-quoted values in these literals.
        login.registerWithBusinessID(JSON.parseObject("{businessId:'demo-business',timeout:3000}"), js);
        login.shouldQuickLogin(js);
        login.setCustomView(JSON.parseObject("{navTitle:'Sign in',navColor:'#3366cc',logoPath:'static/logo.png'}"), js);
        login.getPhoneNumberCompletion(js);
        login.numberVerify("3000", js);

        say("-- app: the ad SDK");
        // ConfigManager is one per process; clearing it makes the wait below end only when a
        // config is set after this point, not on one left from before.
        ConfigManager.getInstance().setConfig(null);
        QYSdk.init(activity.getApplication(), "media-1");
        waitFor(() -> ConfigManager.getInstance().getConfig() != null, 3000);

        FrameLayout splash = container();
        new QYSplashAd(activity, splash, "splash-image", new QYSplashListener() {
            public void onAdError(int code, String msg) { say("splash onAdError " + code + " " + msg); }
            public void onAdReady() { say("splash onAdReady"); }
            public void onAdDismissed() { say("splash onAdDismissed"); }
            public void onAdClick() { say("splash onAdClick"); }
        });
        waitFor(() -> false, 6000);

        // A one-element array lets the listener reach the ad being built: a local variable cannot
        // be used inside its own initialiser.
        final QYBannerAd[] banner = new QYBannerAd[1];
        banner[0] = new QYBannerAd(activity, "banner-1", new QYBannerListener() {
            public void onAdClick() { say("banner onAdClick"); }
            public void onAdClose() { say("banner onAdClose"); }
            public void onAdError(int code, String msg) { say("banner onAdError " + code + " " + msg); }
            public void onAdReady() { say("banner onAdReady"); }
            // showAd is called only from onAdSuccess; the interstitial, native and reward
            // listeners follow the same order.
            public void onAdSuccess() { say("banner onAdSuccess"); banner[0].showAd(); }
        }, 320);
        banner[0].loadAd(container());
        waitFor(() -> false, 1000);

        final QYInterstitialAd[] interstitial = new QYInterstitialAd[1];
        interstitial[0] = new QYInterstitialAd(activity, "interstitial-image", new QYInterstitialListener() {
            public void onAdClick() { say("interstitial onAdClick"); }
            public void onAdClose() { say("interstitial onAdClose"); }
            public void onAdError(int code, String msg) { say("interstitial onAdError " + code + " " + msg); }
            public void onAdReady() { say("interstitial onAdReady"); }
            public void onAdSuccess() { say("interstitial onAdSuccess"); interstitial[0].showAd(); }
        });
        interstitial[0].loadAd();
        // The interstitial shows in its own Activity, which the host must start; that Activity
        // then runs for 1000 ms.
        startRequestedActivity(1000);

        final QYNativeAd[] feed = new QYNativeAd[1];
        final FrameLayout feedContainer = container();
        feed[0] = new QYNativeAd(activity, "native-big", new QYNativeListener() {
            public void onAdClick() { say("native onAdClick"); }
            public void onAdClose() { say("native onAdClose"); }
            public void onAdError(int code, String msg) { say("native onAdError " + code + " " + msg); }
            public void onAdReady() { say("native onAdReady"); }
            public void onAdSuccess() { say("native onAdSuccess"); feed[0].showAd(); }
            public void onRenderFail(int code, String msg) { say("native onRenderFail " + code + " " + msg); }
            public void onRenderSuccess(View view) { say("native onRenderSuccess"); feedContainer.addView(view); }
        });
        feed[0].loadAd(feedContainer);
        waitFor(() -> false, 1000);

        final QYRewardVideoAd[] reward = new QYRewardVideoAd[1];
        reward[0] = new QYRewardVideoAd(activity, "reward-web", new QYRewardVideoListener() {
            public void onAdClick() { say("reward onAdClick"); }
            public void onAdClose() { say("reward onAdClose"); }
            public void onAdError(int code, String msg) { say("reward onAdError " + code + " " + msg); }
            public void onAdReady() { say("reward onAdReady"); }
            public void onAdReward() { say("reward onAdReward"); }
            public void onAdSuccess() { say("reward onAdSuccess"); reward[0].showAd(); }
            public void onAdVideoCompletion() { say("reward onAdVideoCompletion"); }
        });
        reward[0].loadAd();
        // 22000 ms is longer than the 20000 ms length given to ad.mp4 above, leaving 2000 ms
        // beyond a full playback.
        startRequestedActivity(22000);

        // A last 500 ms of looper time lets trailing requests reach the server before its log is
        // printed and the server is stopped.
        waitFor(() -> false, 500);
        say("-- requests the stand-in server got");
        for (String request : server.requests()) {
            say(request);
        }
        server.stop();
    }

    /**
     * Each call adds a new container as extra content of the Activity rather than replacing what
     * is there.
     */
    private FrameLayout container() {
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(720, 1280));
        return container;
    }

    /** Android starts the screen the SDK asked for; here the host does, and lets it run. */
    private void startRequestedActivity(long runMillis) throws InterruptedException {
        // Robolectric records an Activity start instead of performing it; this waits up to 3000 ms
        // of looper time for a start to be recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);
        // getNextStartedActivity removes the intent it returns, so a later call sees only later
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            say("starts " + intent.getComponent().getShortClassName());
            Class<? extends Activity> screen;
            try {
                // The screen class is loaded from the intent's component name; asSubclass throws
                // ClassCastException if that class is not an Activity.
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The screen is built with the intent so it sees the extras the SDK put there, then it
            // runs for runMillis.
            Robolectric.buildActivity(screen, intent).setup();
            waitFor(() -> false, runMillis);
        }
    }

    /** Runs the main looper, with the clock, until done or the time is up. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // done is checked before each step, so a condition that is already true costs no time;
        // each step advances the looper clock by 10 ms and runs what is due.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // A 1 ms real sleep gives background threads, such as the SDK's request pool, time to
            // post their results.
            Thread.sleep(1);
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}

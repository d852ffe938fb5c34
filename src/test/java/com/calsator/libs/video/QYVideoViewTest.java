/*
 * Robolectric tests of QYVideoView playback driven by ShadowMediaPlayer. player builds a view for
 * a local URL, registers its MediaInfo when one is given, and logs each callback as text into the
 * single events list that every test compares whole. Time moves only when idle runs the paused
 * main looper, so preparation delays, progress ticks and completion happen at fixed fake times.
 * @After releases every player through the static releaseAllVideos.
 */
package com.calsator.libs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsator.libs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QYVideoViewTest {

    private final List<String> events = new ArrayList<>();

    private QYVideoView player(String name, MediaInfo info) {
        String url = "http://127.0.0.1/" + name + ".mp4";
        // info is null when the test registers an exception for the URL instead.
        if (info != null) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        QYVideoView view = new QYVideoView(RuntimeEnvironment.getApplication(), null);
        view.setUp(url, new OnVideoCallbackListener() {
            public void onStart() { events.add(name + " start"); }
            public void onPause() { events.add(name + " pause"); }
            public void onVideoSize(int width, int height) { }
            public void onVideoLoadSuccess() { events.add(name + " loaded"); }
            // Reading the last entry needs an earlier event, which loaded and start supply. For
            // example, a 0%3/3 tick is dropped when the list already ends with 0%3/3.
            public void onProgress(int percent, int sec, int totalSec) {
                // the first tick of each second left
                if (!events.get(events.size() - 1).endsWith("%" + sec + "/" + totalSec)) events.add(percent + "%" + sec + "/" + totalSec);
            }
            public void onCompletion() { events.add(name + " done"); }
            public void onClick() { events.add(name + " click"); }
            public void onError(String msg) { events.add(name + " error " + msg); }
        });
        return view;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void release() {
        QYVideoView.releaseAllVideos();
    }

    @Test
    public void playsToCompletionCountingSecondsLeft() {
        // MediaInfo(3000, 100) is a 3 s clip that is prepared after 100 ms.
        QYVideoView view = player("a", new MediaInfo(3000, 100));
        view.setSoundOpen(false);
        view.startVideo();
        idle(1000);
        assertEquals(5, view.state);
        // This runs well past the clip's end, so completion has fired.
        idle(3000);
        assertFalse(view.isPlaying());
        view.findViewById(R.id.video_container).performClick();
        assertEquals("[a loaded, a start, 0%3/3, 33%2/3, 66%1/3, 100%0/3, a done, a click]",
                events.toString());
    }

    @Test
    public void staticPauseResumeAndReleaseActOnEveryPlayer() {
        QYVideoView a = player("a", new MediaInfo(10000, 0));
        // b prepares after 1 s, so when the pause comes only a is playing.
        QYVideoView b = player("b", new MediaInfo(10000, 1000));
        a.startVideo();
        b.startVideo();
        idle(0);
        QYVideoView.goOnPlayOnPause(); // a playing, b still preparing: b must not start once prepared
        idle(2000);
        assertFalse(a.isPlaying() || b.isPlaying());
        // Both players start on resume, yet only one 0%10/10 follows, because the listener's check
        // drops the second, identical tick.
        QYVideoView.goOnPlayOnResume();
        idle(0);
        assertEquals(5, b.state);
        QYVideoView.releaseAllVideos();
        // After release, neither 20 s of time nor another resume starts anything or logs an event.
        idle(20000);
        QYVideoView.goOnPlayOnResume();
        assertFalse(a.isPlaying() || b.isPlaying());
        assertEquals("[a loaded, a start, 0%10/10, a pause, b loaded, a start, b start, 0%10/10]",
                events.toString());
    }

    @Test
    public void errorsStopPlaybackWithoutCompletion() {
        MediaInfo info = new MediaInfo(5000, 0);
        // The error at 1 s reaches onError as the what and extra text, and no done is logged.
        info.scheduleErrorAtOffset(1000, 1, -1004);
        QYVideoView a = player("a", info);
        a.startVideo();
        idle(10000);
        assertFalse(a.isPlaying());
        String url = "http://127.0.0.1/b.mp4";
        // setDataSource for b throws, so only the exception message is logged, with no loaded and
        // no start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        player("b", null).startVideo();
        assertEquals("[a loaded, a start, 0%5/5, a error what=1, extra=-1004, b error unreachable]",
                events.toString());
    }
}

/*
 * Each wait loop alternates draining the paused main looper with a 10 ms sleep, so work on other
 * threads can progress between checks. The ad helpers depend on child order: the body TextView at
 * index 0 and the close control at index 1.
 */
package com.garbefen.topflowengine.openapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.StubAdServer;

/** Waiting on the main looper, counting the stand-in server's requests, and reading the stand-in networks' ads (body, close control). */
public class Ads {

    public static void await(Callable<Boolean> condition) throws Exception {
        // The 5 s cap is wall-clock time; a condition that is already true returns without idling.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idle runs only tasks already due; the fake clock does not move.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Idles the main looper for millis of real time. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static int count(StubAdServer server, String prefix) {
        int n = 0;
        for (String request : server.requests()) if (request.startsWith(prefix)) n++;
        return n;
    }

    public static ViewGroup dialogAd() {
        // The ad view is the first child of the latest dialog's content frame.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String text(ViewGroup ad) {
        return ((TextView) ad.getChildAt(0)).getText().toString();
    }

    public static void close(ViewGroup ad) {
        ad.getChildAt(1).performClick();
    }
}

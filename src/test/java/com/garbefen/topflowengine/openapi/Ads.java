package com.garbefen.topflowengine.openapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Waiting for the engine's config fetch, and reading the stand-in networks' ads (body, close control). */
public class Ads {

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public static ViewGroup dialogAd() {
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String text(ViewGroup ad) {
        return ((TextView) ad.getChildAt(0)).getText().toString();
    }

    public static void close(ViewGroup ad) {
        ad.getChildAt(1).performClick();
    }
}

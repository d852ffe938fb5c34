/*
 * Stand-in for the entry point of the ad network SDK that app.ad.sigmob drives (outside code, not rebuilt here).
 * startWithOptions(context, options) learns the placements the network has registered for the app,
 * from the network's data file stubs/server/data/sigmob/<appId>.json ({"placements": [...]}); an app
 * with no file has none. Only these placements fill: an ad of any other placement (or before
 * startWithOptions) fails with WindAdError.UNKNOWN_PLACEMENT. A filled ad is a plain view naming its
 * placement that reports a click, with a close control that ends it. knows and adView are the
 * stand-in's own, for its ad classes.
 */
package com.sigmob.windad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class WindAds {

    private static final WindAds ads = new WindAds();
    private final Set<String> placements = new HashSet<>();

    public static WindAds sharedAds() {
        return ads;
    }

    public void startWithOptions(Context context, WindAdOptions options) {
        placements.clear();
        try {
            File file = new File("stubs/server/data/sigmob", options.appId + ".json");
            JSONArray list = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("placements");
            for (int i = 0; i < list.length(); i++) {
                placements.add(list.getString(i));
            }
        } catch (Exception e) {
            Log.w("WindAds", "no placements for app " + options.appId + ": " + e);
        }
    }

    public boolean knows(String placementId) {
        return placements.contains(placementId);
    }

    /** The plain ad of a placement: clicking it reports a click, its close control ends it. */
    public static View adView(Context context, String placementId, View.OnClickListener onClick, View.OnClickListener onClose) {
        FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setOnClickListener(onClick);
        TextView body = new TextView(context);
        body.setText("Ad: " + placementId);
        body.setGravity(Gravity.CENTER);
        ad.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("Close");
        close.setOnClickListener(onClose);
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return ad;
    }
}

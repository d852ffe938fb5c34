/*
 * Stand-in for the entry point of the ad network SDK that app.ad.oneway drives (outside code, not
 * rebuilt here).
 * configure(context, appId) learns the placements the network has registered for the app, from the
 * network's data file stubs/server/data/oneway/<appId>.json ({"placements": [...]}); an app with no
 * file has none. Only these placements fill: an ad of any other placement (or before configure)
 * fails with OnewaySdkError.UNKNOWN_PLACEMENT. A filled ad is a plain view naming its placement that
 * reports a click, with a close control that ends it.
 */
package mobi.oneway.export.Ad;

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

public class OnewaySdk {

    private static final Set<String> placements = new HashSet<>();
    private static boolean debugMode;

    public static void configure(Context context, String appId) {
        placements.clear();
        try {
            File file = new File("stubs/server/data/oneway", appId + ".json");
            JSONArray list = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("placements");
            for (int i = 0; i < list.length(); i++) {
                placements.add(list.getString(i));
            }
        } catch (Exception e) {
            Log.w("OnewaySdk", "no placements for app " + appId + ": " + e);
        }
    }

    /** In debug mode the stand-in logs each ad it fills. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    static boolean isKnown(String placementId) {
        return placements.contains(placementId);
    }

    /** The plain ad of a placement: clicking it reports a click, its close control ends it. */
    static View adView(Context context, String placementId, View.OnClickListener onClick, View.OnClickListener onClose) {
        if (debugMode) {
            Log.d("OnewaySdk", "fill " + placementId);
        }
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

/*
 * Reads screen metrics from the application context stored by init, which must run before any
 * other method because the context is null until then.
 */
package com.calsator.libs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，init后可用
 */
public class ScreenUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25 + 0.5, giving 26.
        return (int) (dp * metrics().density + 0.5f);
    }
}

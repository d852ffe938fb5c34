/*
 * Process-wide singleton holding this app's package name and version name; both stay empty strings
 * until init is called.
 */
package com.calsator.libs.utils;

import android.content.Context;

/**
 * 应用信息(包名、版本)，随广告请求发送
 */
public class AppHelper {
    private static AppHelper instance;

    /**
     * The application context is stored, so an Activity passed to getInstance is not retained.
     */
    private final Context context;
    private String packageName = "";
    private String versionName = "";

    private AppHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context argument is ignored
     * on every later call.
     */
    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void init() {
        packageName = context.getPackageName();
        try {
            // A lookup failure or a null versionName both leave the version as an empty string.
            versionName = StringUtils.nullToEmpty(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (Exception e) {
            versionName = "";
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }
}

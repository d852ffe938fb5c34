/*
 * Base for splash ad adapters, built around an Activity rather than a Context; only show is
 * required, while pause, resume and destroy default to doing nothing.
 */
package com.calsator.libs.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.calsator.libs.config.AppInfo;
import com.calsator.libs.open.QYSplashListener;

/**
 * 开屏广告适配器
 */
public abstract class SplashAdapter {
    public final String tag = this.getClass().getSimpleName();

    protected Activity activity;
    protected AppInfo config;
    protected QYSplashListener listener;
    /**
     * There are no notify helpers here, so subclasses set these protected flags themselves.
     */
    protected boolean errored = false;
    protected boolean rendered;

    public SplashAdapter(Activity activity, AppInfo config, QYSplashListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    public abstract void show(ViewGroup container);

    public void pause() {

    }

    public void resume() {

    }

    public void destroy() {

    }
}

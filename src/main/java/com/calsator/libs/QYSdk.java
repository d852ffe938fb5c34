/*
 * Holds static SDK state: the Application, an optional oaid string and a list of live activities
 * in creation order. init stores the application and oaid, starts the other SDK parts in a fixed
 * order, then registers lifecycle callbacks that push each created activity and remove each
 * destroyed one. getTopActivity reads the newest entry of that list. When the last tracked
 * activity is destroyed, sInitNga is reset to false.
 */
package com.calsator.libs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.calsator.libs.config.SdkInitializer;
import com.calsator.libs.core.SdkManager;
import com.calsator.libs.utils.AppHelper;
import com.calsator.libs.utils.ScreenUtils;
import com.calsator.libs.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * desc：调用此类的init方法
 */
public class QYSdk {

    /**
     * Cleared by the destroy callback once the activity list empties; volatile so reads on other
     * threads see that write.
     */
    public static volatile boolean sInitNga;

    private static Application mApp;

    private static String mOaid;

    /**
     * Insertion order matters: the last element is the most recently created activity still alive,
     * which getTopActivity returns.
     */
    private static List<Activity> mActivities = Collections.synchronizedList(new LinkedList<Activity>());

    public static Application getAppContext() {
        return mApp;
    }

    public static String getOaid() {
        return mOaid;
    }

    public static Activity getTopActivity() {
        // The size check and the get hold the list's own lock, so no other thread can remove an
        // entry in between.
        synchronized (mActivities) {
            if (mActivities == null || mActivities.size() < 1)
                return null;
            else
                return mActivities.get(mActivities.size() - 1);
        }
    }

    /**
     * SDK初始化接口
     *
     * @param application 当前app的"Application"实例对象
     * @param mediaId     广告平台后台发放的appKey
     */
    public static void init(Application application, String mediaId) {
        init(application, mediaId, null);
    }

    /**
     * SDK初始化接口
     *
     * @param application 当前app的"Application"实例对象
     * @param mediaId     广告平台后台发放的appKey
     * @param oaid        开发者科自行获取oaid值，未接入oaid请传null
     */
    public static void init(Application application, String mediaId, String oaid) {
        // register() reads mApp and returns without tracking when it is null, so mApp must be
        // assigned before that call.
        mApp = application;
        mOaid = oaid;
        ScreenUtils.init(application);
        SdkManager.getInstance().start();
        AppHelper.getInstance(application).init();
        SdkInitializer.init(application, mediaId);
        register();
    }

    public static void popActivity(Activity activity) {
        // Removes the first entry equal to the activity; does nothing if it is absent.
        mActivities.remove(activity);
    }

    public static void pushActivity(Activity activity) {
        mActivities.add(activity);
        Log.i("QYSdk", "activityList:size:" + mActivities.size());
    }

    private static void register() {
        if (mApp == null) {
            return;
        }
        mApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Example: one activity is created and then destroyed, so the size goes from 1 to
                // 0 and the flag becomes false; if the list was already empty on entry, the flag
                // is left unchanged.
                if (null != mActivities && !mActivities.isEmpty()) {
                    if (mActivities.contains(activity)) {
                        popActivity(activity);
                    }
                    if (null != mActivities && mActivities.isEmpty()) {
                        QYSdk.sInitNga = false;
                    }
                }

            }
        });
    }

    public static void setOaid(String oaid) {
        // An empty value keeps the previous oaid, whereas init always overwrites it, even with
        // null.
        if (StringUtils.isEmpty(oaid)) return;
        mOaid = oaid;
    }


}

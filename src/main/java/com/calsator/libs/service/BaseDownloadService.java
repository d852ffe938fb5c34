/*
 * Downloads an advertised apk in the background and then opens the system installer for it.
 * onStartCommand reads the AdvertModel, runs the download on SdkManager's executor and afterwards
 * stops itself for that start id. Around the download it posts AdvertEvents carrying the bean's
 * download-start, download-success and install-start URL lists, which subscribers such as
 * AdBannerView report. A failed download deletes the partial file and posts nothing more.
 */
package com.calsator.libs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calsator.libs.bean.AdvertModel;
import com.calsator.libs.bean.BaseBean;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.bean.VideoBean;
import com.calsator.libs.core.SdkManager;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.PathUtils;
import com.calsator.libs.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务公共部分：Intent的"bean"(AdvertModel)里的url下载到PathUtils.getBasePath()，
 * 开始下载、下载完成、开始安装时发AdvertEvent(广告类型, 对应上报链接)，下载完打开安装界面
 */
public abstract class BaseDownloadService extends Service {

    private static final String TAG = "DownloadService";

    /**
     * Steps understood by reportUrls; any value other than the first two selects the install-start
     * list.
     */
    private static final int DOWN_START = 0;
    private static final int DOWN_SUCCESS = 1;
    private static final int INSTALL_START = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing intent, bean or url stops this start id without doing any work.
        final AdvertModel model = intent == null ? null : (AdvertModel) intent.getSerializableExtra("bean");
        if (model == null || StringUtils.isEmpty(model.url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        SdkManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(model);
                // stopSelf(startId) stops the service only when startId is the most recent start.
                stopSelf(startId);
            }
        });
        // Not sticky, so if the process is killed the download is not restarted.
        return START_NOT_STICKY;
    }

    private void download(AdvertModel model) {
        // Example: package com.foo gives com.foo.apk; without a package the url's hashCode is
        // used, which may be negative, as in -12345.apk. The same package always maps to the same
        // file.
        String name = StringUtils.isEmpty(model.appPackageName) ? String.valueOf(model.url.hashCode()) : model.appPackageName;
        File file = new File(PathUtils.getBasePath() + name + ".apk");
        // The start event is posted before the connection opens, so it goes out even when the
        // download then fails.
        post(model, DOWN_START);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(model.url).openConnection();
            // 15 s to connect and 30 s of waiting for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            // The finally covers only the copy loop; failures while opening the stream or the file
            // go straight to the catch below.
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            Logger.log(TAG, "download failed: " + model.url + " " + e.getMessage());
            // The partial file is removed, and no success or install events are posted.
            file.delete();
            return;
        }
        // Download success and install start are posted one after the other, before the installer
        // activity starts.
        post(model, DOWN_SUCCESS);
        post(model, INSTALL_START);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(ApkProvider.uriFor(this, file), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service context; the read grant lets the
        // installer open the ApkProvider URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }

    private static void post(AdvertModel model, int step) {
        EventBus.getDefault().post(new AdvertEvent(model.advertType, reportUrls(model.reportBean, step)));
    }

    /**
     * Returns null for other bean types; the AdvertEvent then carries null, which AdTracker.track
     * ignores.
     */
    private static String[] reportUrls(BaseBean bean, int step) {
        if (bean instanceof FlashBean) {
            FlashBean flash = (FlashBean) bean;
            return step == DOWN_START ? flash.reportDownStart
                    : step == DOWN_SUCCESS ? flash.reportDownSuccess : flash.reportInstallStart;
        }
        if (bean instanceof VideoBean) {
            VideoBean video = (VideoBean) bean;
            return step == DOWN_START ? video.reportDownStart
                    : step == DOWN_SUCCESS ? video.reportDownloadComplete : video.reportInstallStart;
        }
        return null;
    }
}

/*
 * Shows a landing page in a WebView and turns downloads started by the page into a download
 * service start, sending exposure, click and close reports through model.tracker with the URL
 * arrays held on landing. onCreate reads the extras, finishes on an empty webUrl, and wires the
 * back button, the page-finished callback and the download listener. Both a download with
 * is_finish set and the back paths end in close, which checks isFinishing so that close reports
 * only on the first call.
 */
package com.calsator.libs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsator.libs.R;
import com.calsator.libs.bean.AdvertModel;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.service.FlashService;
import com.calsator.libs.service.MediaService;
import com.calsator.libs.service.VideoService;
import com.calsator.libs.utils.StringUtils;

/**
 * 落地页：加载webUrl，页面里的下载交给广告类型对应的下载服务；
 * 落地页曝光、下载点击、关闭通过bean(AdvertModel)的上报对象上报
 * extras：webUrl；type 1为视频结束页(返回键直接关闭)；bean；is_finish 开始下载后关闭页面
 */
public class WebAdActivity extends Activity {

    private WebView webView;
    /**
     * May be null; download then does nothing and report skips every report.
     */
    private AdvertModel model;
    /**
     * 落地页上报链接所在的开屏/banner/插屏/原生模型；激励视频没有这些链接
     */
    private FlashBean landing = new FlashBean();
    /**
     * A value of 1 makes the back key close the page instead of going back in the WebView history.
     */
    private int type;
    private boolean finishOnDownload;
    /**
     * onPageFinished fires for every load, including redirects and back navigation; this flag
     * limits the exposure report to the first one.
     */
    private boolean exposed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_dynamic_webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("webUrl");
        type = intent.getIntExtra("type", 0);
        model = (AdvertModel) intent.getSerializableExtra("bean");
        finishOnDownload = intent.getBooleanExtra("is_finish", false);
        // instanceof is false for a null reportBean, so the default landing bean is kept.
        if (model != null && model.reportBean instanceof FlashBean) {
            landing = (FlashBean) model.reportBean;
        }
        // Finishing here leaves webView null, which onBackPressed and onDestroy check.
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!exposed) {
                    exposed = true;
                    report(landing.reportLandingPageExposure);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the URL is used; user agent, disposition, MIME type and length are ignored.
                download(url);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * 页面发起的下载：上报落地页点击，用广告类型对应的服务下载
     */
    private void download(String url) {
        // Without a model nothing happens: no click report and no service start.
        if (model == null) {
            return;
        }
        report(landing.reportLandingPageClick);
        // The URL the page asked to download replaces model.url, and the model is handed to the
        // service as the "bean" extra.
        model.url = url;
        // advertType 4 picks VideoService, 5 picks MediaService, and any other value picks
        // FlashService.
        Intent service = new Intent(this, model.advertType == 4 ? VideoService.class
                : model.advertType == 5 ? MediaService.class : FlashService.class);
        service.putExtra("bean", model);
        startService(service);
        if (finishOnDownload) {
            close();
        }
    }

    private void close() {
        // A download with is_finish set followed by a back press before destruction would
        // otherwise report close twice.
        if (isFinishing()) {
            return;
        }
        report(landing.reportLandingPageClose);
        finish();
    }

    private void report(String[] urls) {
        if (model != null && model.tracker != null) {
            model.tracker.trackEvent(urls);
        }
    }

    @Override
    public void onBackPressed() {
        // With type 1, or when there is no history to go back to, the key closes the page.
        if (type != 1 && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate finished on an empty URL.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}

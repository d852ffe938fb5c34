/*
 * Wraps a BannerLoader: the constructor fixes the size hints and builds the loader, loadAd hands
 * the container and listener to it, and showAd asks it to show. The listener is kept from
 * construction until loadAd passes it on.
 */
package com.calsator.libs.open;

import android.app.Activity;
import android.view.ViewGroup;

import com.calsator.libs.ad.loader.BannerLoader;

/**
 * Banner广告：loadAd(容器)请求广告，onAdSuccess后调用showAd()把广告按给定宽度(px)展示在容器里
 */
public class QYBannerAd {
    private BannerLoader loader;
    private QYBannerListener listener;

    public QYBannerAd(Activity activity, String unitId, QYBannerListener listener, int width) {
        this.listener = listener;
        // 宽度固定，高度按图片比例
        AdParameter adParameter = new AdParameter();
        // The view width is the given px, for example 320 in Example; the height wraps the
        // content.
        adParameter.setExpressViewAcceptedSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image width matches the view width, and the image height is 0.
        adParameter.setImgAcceptedSize(width, 0);
        // false：显示关闭按钮
        loader = new BannerLoader(activity, unitId, false, adParameter, "");
    }

    public void loadAd(ViewGroup container) {
        loader.load(container, listener);
    }

    public void showAd() {
        loader.show();
    }
}

/*
 * Size hints for one ad request, all in px: the template view's width and height and the image
 * width and height. View sizes start as MATCH_PARENT wide and WRAP_CONTENT high. Image sizes stay
 * 0 until setImgAcceptedSize is called.
 */
package com.calsator.libs.open;

import android.view.ViewGroup;

/**
 * 广告参数：模板view的宽高(px，可为MATCH_PARENT/WRAP_CONTENT)和请求的图片宽高(px)
 */
public class AdParameter {
    private int expressViewAcceptedWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int expressViewAcceptedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * QYBannerAd sets the image width to the banner width and leaves the height at 0.
     */
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;

    public void setExpressViewAcceptedSize(int width, int height) {
        this.expressViewAcceptedWidth = width;
        this.expressViewAcceptedHeight = height;
    }

    public void setImgAcceptedSize(int width, int height) {
        this.imgAcceptedWidth = width;
        this.imgAcceptedHeight = height;
    }

    public int getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public int getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }
}

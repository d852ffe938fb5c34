/*
 * Banner ad view that shows one FlashBean as an image, with an optional close button. bind loads
 * the image with Glide and tells the listener whether it is ready or failed. The first non-zero
 * size reports an exposure. A click on the image fills macros in the landing and download URLs,
 * reports the click and opens the ad, while the close button reports a close. Touch coordinates
 * are stored on the bean for those macros. The view registers on EventBus when it is built and
 * unregisters on detach, passing banner download events to its tracker.
 */
package com.calsator.libs.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calsator.libs.R;
import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.error.AdError;
import com.calsator.libs.event.AdvertEvent;
import com.calsator.libs.open.AdParameter;
import com.calsator.libs.open.QYBannerListener;
import com.calsator.libs.report.AdTracker;
import com.calsator.libs.report.AdUrlMacros;
import com.calsator.libs.utils.ActivityLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Banner广告view：图片加载完成后onAdReady(宿主随即把view加入容器)，展示、点击、关闭及下载事件经AdTracker(2)上报
 */
public class AdBannerView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private AdParameter adParameter;
    private FlashBean flashBean;
    private QYBannerListener listener;
    private AdTracker tracker;
    private ImageView bannerImage;
    private View closeButton;
    /**
     * Makes the exposure report one-shot per view, on top of AdTracker's own rule.
     */
    private boolean displayReported = false;

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.qys_banner_view, this, true);
        bannerImage = findViewById(R.id.iv_banner);
        closeButton = findViewById(R.id.bn_close);
        bannerImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    public void setAdParameter(AdParameter adParameter) {
        this.adParameter = adParameter;
    }

    public void bind(FlashBean flashBean, boolean hideClose, QYBannerListener listener) {
        this.flashBean = flashBean;
        this.listener = listener;
        // Marks the bean as banner type 2, the same type onAdvertEvent filters on.
        this.flashBean.advertType = 2;
        // Each bind creates a new tracker, so the once-only reports start over for each bind.
        tracker = new AdTracker(2);
        closeButton.setVisibility(hideClose ? GONE : VISIBLE);
        Glide.with(context).load(flashBean.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap is set before onAdReady, so onMeasure can size the view from it once
                // the host adds the view.
                bannerImage.setImageBitmap(resource);
                if (AdBannerView.this.listener != null) {
                    AdBannerView.this.listener.onAdReady();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // An image failure maps to error 10012, and onAdReady is not called.
                AdError error = AdError.fromCode(10012);
                if (AdBannerView.this.listener != null) {
                    AdBannerView.this.listener.onAdError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    private void onBannerClick() {
        // Macros are filled at click time with the latest touch coordinates. The result overwrites
        // ldp and downUrl, so a second click finds no macros left to fill.
        flashBean.ldp = AdUrlMacros.replace(flashBean.ldp, flashBean);
        flashBean.downUrl = AdUrlMacros.replace(flashBean.downUrl, flashBean);
        // The click is reported before onAdClick and before the ad is opened.
        tracker.trackClick(flashBean);
        if (listener != null) {
            listener.onAdClick();
        }
        ActivityLauncher.open(context, flashBean, tracker);
    }

    private void onCloseClick() {
        tracker.trackClose(flashBean);
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_banner) {
            onBannerClick();
        } else if (v.getId() == R.id.bn_close) {
            onCloseClick();
        }
    }

    // 下载服务发来的banner(类型2)下载/安装上报
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertEvent(AdvertEvent event) {
        // Before bind there is no tracker. Events for other ad types, such as 5 for native, are
        // ignored.
        if (tracker == null || event.getAdvertType() != 2) {
            return;
        }
        // Every banner view registered at that moment receives the event, not only the one whose
        // ad started the download.
        tracker.trackEvent(event.getData());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击坐标用于点击链接的宏替换
        if (flashBean != null) {
            // DOWN and UP are stored before super dispatches to the children, so the click
            // listener, which fires on UP, runs with both sets of coordinates filled.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                flashBean.setCoordinateXY(ev, true);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                flashBean.setCoordinateXY(ev, false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度自适应时按图片宽高比算高度
        Drawable drawable = bannerImage.getDrawable();
        // Height is derived when there is no AdParameter or when its template height is
        // WRAP_CONTENT.
        boolean wrapHeight = adParameter == null || adParameter.getExpressViewAcceptedHeight() == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Skipped before the image arrives or when the image reports no width, which also avoids
        // division by zero.
        if (wrapHeight && drawable != null && drawable.getIntrinsicWidth() > 0) {
            // Example: a width of 1080 and a 640x100 image give 1080*100/640 = 168 px, with
            // integer division dropping the .75.
            int height = MeasureSpec.getSize(widthMeasureSpec) * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 第一次以实际尺寸显示出来时上报曝光
        if (flashBean != null && !displayReported && w > 0 && h > 0) {
            displayReported = true;
            flashBean.view_width = w;
            flashBean.view_height = h;
            tracker.trackDisplay(flashBean);
        }
    }
}

/*
 * Frame that stacks a TouchImageView under a centred ProgressBar and loads a URL into the image
 * with Glide. setUrl shows the spinner, cancels any earlier load and starts a new one. On success
 * the new target hides the spinner and hands the drawable to the TouchImageView, which refits and
 * unzooms. On failure it only hides the spinner. The listener setters and getters pass straight
 * through to the inner image view.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 按网址加载的可缩放图片，加载中显示进度圈
 */
public class UrlTouchImageView extends FrameLayout {

    private final TouchImageView imageView;
    private final ProgressBar progressBar;
    /**
     * The target of the latest request, kept so the next setUrl can cancel it.
     */
    private SimpleTarget<GlideDrawable> target;

    public UrlTouchImageView(Context context) {
        this(context, null);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new TouchImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        // The spinner is added after the image, so it is drawn on top of it.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        progressBar.setVisibility(VISIBLE);
        if (target != null) {
            // Cancels the earlier request, so a late result cannot replace the image for the newer
            // URL.
            Glide.clear(target);
        }
        // DiskCacheStrategy.ALL caches both the downloaded source and the resized result, so
        // reopening the same URL can skip the network.
        target = Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                progressBar.setVisibility(GONE);
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure the image view is left untouched and keeps whatever it showed before.
                progressBar.setVisibility(GONE);
            }
        });
    }

    public TouchImageView getImageView() {
        return imageView;
    }

    public TouchImageView getmImageView() {
        return getImageView();
    }

    public void setImageTouchListener(TouchImageView.ImageTouchListener listener) {
        imageView.setImageTouchListener(listener);
    }

    public void setTouchListener(TouchImageView.ImageTouchListener listener) {
        setImageTouchListener(listener);
    }
}

/*
 * Frame holding a zoomable TouchImageView with a centered spinner on top. setUrl shows the
 * spinner, clears any load still bound to the previous target, and starts a Glide load cached on
 * disk in all forms. Success hides the spinner and sets the image. Failure only hides the spinner,
 * leaving whatever image was there. setListener makes a long press call onSaveImage.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 按网址加载的可缩放图片, 加载中显示进度圈; 长按时交给 TouchImageListener 保存
 */
public class UrlTouchImageView extends FrameLayout {

	private final TouchImageView imageView;
	private final ProgressBar progressBar;
	/**
	 * Keeps the current Glide target, so a later setUrl can clear it and a late result for the old
	 * URL cannot overwrite the new image.
	 */
	private SimpleTarget<GlideDrawable> target;

	public UrlTouchImageView(Context context) {
		super(context);
		imageView = new TouchImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		// Added after the image, so the FrameLayout draws it on top.
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setUrl(String url) {
		progressBar.setVisibility(VISIBLE);
		if (target != null) {
			Glide.clear(target);
		}
		// A SimpleTarget created without dimensions requests the image at its original size
		// instead of the view's size.
		target = Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				progressBar.setVisibility(GONE);
				imageView.setImageDrawable(resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				progressBar.setVisibility(GONE);
			}
		});
	}

	public TouchImageView getImageView() {
		return imageView;
	}

	public void setListener(final TouchImageView.TouchImageListener listener) {
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onSaveImage();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}
}

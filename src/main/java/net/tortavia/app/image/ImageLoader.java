/*
 * Shows network images with Glide, using one default bitmap as the placeholder while loading, as
 * the error image, and on its own when the URL is null or empty. The other public methods all
 * forward to displayImage unchanged.
 */
package net.tortavia.app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 网络图片加载: 先显示默认图, 取到后换成网络图片 (Glide)
 */
public class ImageLoader {

	private final Bitmap defaultBitmap;

	public ImageLoader(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
	}

	public void displayImage(String url, ImageView view) {
		// A new drawable wraps the shared bitmap on each call, using the target view's resources.
		Drawable placeholder = new BitmapDrawable(view.getResources(), defaultBitmap);
		if (url == null || url.length() == 0) {
			view.setImageDrawable(placeholder);
			return;
		}
		// the application's context: an answer that comes after its screen has closed still finds a live loader
		Glide.with(view.getContext().getApplicationContext()).load(url).placeholder(placeholder).error(placeholder).into(view);
	}

	public void loadImage(String url, ImageView view) {
		displayImage(url, view);
	}

	public void display(String url, ImageView view) {
		displayImage(url, view);
	}

	public void displayAvatar(String url, ImageView view) {
		displayImage(url, view);
	}

	public void displayIcon(String url, ImageView view) {
		displayImage(url, view);
	}

	public void loadAvatar(String url, ImageView view) {
		displayImage(url, view);
	}

	public void loadHeadPic(String url, ImageView view) {
		displayImage(url, view);
	}
}

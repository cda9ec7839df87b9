/*
 * Builds a page image for the carousel, cropped to fill its page, with loading of the image at url
 * handed to the given ImageLoader.
 */
package net.tortavia.cycleviewpager.lib;

import android.content.Context;
import android.widget.ImageView;

import net.tortavia.app.image.ImageLoader;

/**
 * 轮播页的图片
 */
public class ViewFactory {

	/** 显示网络图片 url 的 ImageView (加载前为 loader 的默认图) */
	public static ImageView createImageView(Context context, ImageLoader loader, String url) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		loader.displayImage(url, view);
		return view;
	}

	public static ImageView getImageView(Context context, ImageLoader loader, String url) {
		// Alias of createImageView.
		return createImageView(context, loader, url);
	}
}

/*
 * Background thread that downloads and decodes an image from url; when no bitmap results it
 * signals errorHandler, otherwise it hands the bitmap to ImageZoomDialog on the UI thread.
 */
package net.tortavia.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载图片; 成功后在界面线程中显示并缩放到屏幕宽度, 失败时通知 errorHandler
 */
class ImageLoadThread extends Thread {

	private final ImageZoomDialog owner;
	private final String url;
	private final Handler errorHandler;

	ImageLoadThread(ImageZoomDialog activity, String url, Handler errorHandler) {
		this.owner = activity;
		this.url = url;
		this.errorHandler = errorHandler;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(url).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both a caught exception and decodeStream returning null for data it cannot
		// decode; an empty message with what 0 is sent.
		if (bitmap == null) {
			errorHandler.sendEmptyMessage(0);
			return;
		}
		// The anonymous Runnable can only capture a final local, so the bitmap is copied here.
		final Bitmap loaded = bitmap;
		// The dialog's fields and views are touched only on the UI thread, so all updates are
		// posted there.
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				owner.bitmap = loaded;
				owner.imageView.setImageBitmap(loaded);
				// fitImageToScreen runs after the bitmap is stored, and its matrix is applied
				// next; showNext then moves the ViewSwitcher to its next child.
				owner.fitImageToScreen();
				owner.imageView.setImageMatrix(owner.matrix);
				owner.viewSwitcher.showNext();
			}
		});
	}
}

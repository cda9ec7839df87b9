/*
 * Draws the entire content of a ScrollView, including the part scrolled off screen, into a bitmap.
 * It then writes the bitmap as a PNG with a fixed name under the SD card path, replacing any
 * earlier file. Each public method delegates to captureScrollView.
 */
package com.zc.molihealth.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import com.zc.moli.lib.kjframe.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 长截图：ScrollView 的全部内容存为 SD 卡下的 ScreenshotUtil.png，供分享使用
 */
public class ScrollUtils {

	public static void captureScrollView(Activity activity, ScrollView scrollView) {
		int height = 0;
		// Summing the child heights covers the full scroll range rather than just the visible
		// height.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			height += scrollView.getChildAt(i).getHeight();
		}
		// Before layout the sizes are 0, and a zero-size bitmap cannot be created, so nothing is
		// written.
		if (scrollView.getWidth() <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// RGB_565 has no alpha, so the canvas is filled white first and transparent areas come out
		// white rather than black.
		canvas.drawColor(Color.WHITE);
		scrollView.draw(canvas);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(FileUtils.getSDCardPath() + "/ScreenshotUtil.png");
			// PNG is lossless, so the quality value does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not writing failed.
			FileUtils.closeIO(out);
		}
	}

	public static void bindScrollView(Activity activity, ScrollView scrollView) {
		captureScrollView(activity, scrollView);
	}

	public static void scrollToTop(Activity activity, ScrollView scrollView) {
		captureScrollView(activity, scrollView);
	}

	public static void setScrollView(Activity activity, ScrollView scrollView) {
		captureScrollView(activity, scrollView);
	}

	public static void shotScrollView(Activity activity, ScrollView scrollView) {
		captureScrollView(activity, scrollView);
	}
}

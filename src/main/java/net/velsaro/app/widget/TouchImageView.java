/*
 * Subclasses the other TouchImageView, adding the save-listener interfaces and two aliases:
 * canPagerScroll for canScrollPager and reset for resetZoom. All zoom behavior comes from the base
 * class.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 旧版的可缩放图片 (即新版的 TouchImageView), 长按时请求保存图片
 */
public class TouchImageView extends com.zc.molihealth.ui.customview.TouchImageView {

	/** 长按图片时要保存它 */
	public interface TouchImageListener {
		void onSaveImage();
	}

	/**
	 * Adds no methods, so any ImageSaveListener can be passed wherever a TouchImageListener is
	 * expected.
	 */
	public interface ImageSaveListener extends TouchImageListener {
	}

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPagerScroll() {
		return canScrollPager();
	}

	public void reset() {
		resetZoom();
	}
}

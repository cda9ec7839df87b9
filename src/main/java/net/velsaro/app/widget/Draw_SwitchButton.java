/*
 * Draws an on/off switch from four bitmaps and flips it by tap or horizontal drag. The track and
 * thumb bitmaps are wider than the frame, and onDraw shows a frame-wide window of them, placed by
 * the on/off state and shifted by the drag offset. It then masks the result to the overlay's
 * shape. onTouchEvent tracks the drag in offset and settles it on release; a release that settles
 * nothing goes to View's own handling, which can deliver a click to onClick. Each state change is
 * reported to the OnChangeListener.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zc.molihealth.R;

public class Draw_SwitchButton extends View implements View.OnClickListener {

	private Bitmap thumbBitmap;
	private Bitmap trackBitmap;
	private Bitmap frameBitmap;
	private Bitmap overlayBitmap;

	private float touchX = 0;
	private boolean switchOn = true;

	private float downX = 0;

	private Rect dstRect = null;
	private Rect srcRect = null;

	/**
	 * Drag distance in px since the down event, clamped to ±maxOffset. It is never negative while
	 * on, never positive while off, and 0 at rest.
	 */
	private int offset = 0;
	private int maxOffset;
	private Paint maskPaint = null;

	private OnChangeListener listener = null;
	private boolean dragged = false;

	public Draw_SwitchButton(Context context) {
		this(context, null);
	}

	public Draw_SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Draw_SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The listener is notified on every call, even when sw matches the current state.
	 */
	public void setSwitch(boolean sw) {
		switchOn = sw;
		if (listener != null) {
			listener.onSwitchChanged(this, switchOn);
		}
		invalidate();
	}

	public void init() {
		Resources res = getResources();
		trackBitmap = BitmapFactory.decodeResource(res,
				R.drawable.switchbutton_bmp2);
		thumbBitmap = BitmapFactory.decodeResource(res,
				R.drawable.switchbutton_c1);
		frameBitmap = BitmapFactory.decodeResource(res,
				R.drawable.switchbutton_bg_w);
		overlayBitmap = BitmapFactory.decodeResource(res,
				R.drawable.switchbutton_bg_b);

		setOnClickListener(this);
		setOnTouchListener(new SwitchTouchListener(this));
		// With a 100 px track and a 60 px frame, the window can slide 40 px.
		maxOffset = trackBitmap.getWidth() - frameBitmap.getWidth();
		dstRect = new Rect(0, 0, frameBitmap.getWidth(),
				frameBitmap.getHeight());
		srcRect = new Rect();
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setAlpha(255);
		// DST_IN keeps the pixels already drawn only where the overlay has alpha, cutting the
		// switch to the overlay's shape.
		maskPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
	}

	// 清空位图，在下次绘制时按启用状态重新加载
	@Override
	public void setEnabled(boolean b) {
		trackBitmap = null;
		thumbBitmap = null;
		super.setEnabled(b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size always comes from the frame bitmap; the measure specs are ignored.
		setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (trackBitmap == null) {
			Resources res = getResources();
			trackBitmap = BitmapFactory.decodeResource(res, isEnabled() ? R.drawable.switchbutton_bmp2
					: R.drawable.switchbutton_bmp0);
		}
		if (thumbBitmap == null) {
			Resources res = getResources();
			thumbBitmap = BitmapFactory.decodeResource(res, isEnabled() ? R.drawable.switchbutton_c1
					: R.drawable.switchbutton_c2);
		}

		// At rest, on shows the track's right end, [maxOffset, trackWidth], and off shows the left
		// end, [0, frameWidth]; a drag slides the window toward the other end. With maxOffset 40
		// and a 60 px frame, on with offset 10 shows [30, 90].
		if (offset > 0 || (offset == 0 && switchOn)) {
			if (srcRect != null)
				srcRect.set(maxOffset - offset, 0, trackBitmap.getWidth()
						- offset, frameBitmap.getHeight());
		} else if (offset < 0 || (offset == 0 && !switchOn)) {
			if (srcRect != null)
				srcRect.set(0 - offset, 0,
						frameBitmap.getWidth() - offset, frameBitmap.getHeight());
		}
		// A separate layer limits the DST_IN mask to the switch's own pixels instead of what lies
		// behind the view.
		int sc = canvas.saveLayer(new RectF(dstRect), null,
				Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(trackBitmap, srcRect, dstRect, null);
		canvas.drawBitmap(thumbBitmap, srcRect, dstRect, null);
		canvas.drawBitmap(frameBitmap, 0f, 0f, null);
		canvas.drawBitmap(overlayBitmap, 0f, 0f, maskPaint);
		canvas.restoreToCount(sc);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled switches consume every event, so nothing moves or clicks.
		if (!isEnabled()) {
			return true;
		}

		boolean res = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			offset = (int) (touchX - downX);
			if ((switchOn && offset < 0) || (!switchOn && offset > 0)) {// 朝当前状态方向的滑动不移动开关，记为无效拖动
				dragged = true;
				offset = 0;
			}

			if (Math.abs(offset) > maxOffset) {
				offset = offset > 0 ? maxOffset : -maxOffset;
			}
			invalidate();
			res = true;
			break;

		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragged = false;
			invalidate();
			res = super.onTouchEvent(event);
			break;

		case MotionEvent.ACTION_UP:
			// Less than half the travel snaps back, and more than half flips the state and
			// notifies. Exactly half, or a tap with no drag, falls to View's own handling.
			if (Math.abs(offset) > 0 && Math.abs(offset) < maxOffset / 2) {
				offset = 0;
				res = true;
				invalidate();
			} else if (Math.abs(offset) > maxOffset / 2
					&& Math.abs(offset) <= maxOffset) {
				offset = offset > 0 ? maxOffset : -maxOffset;
				switchOn = !switchOn;
				if (listener != null) {
					listener.onSwitchChanged(this, switchOn);
				}
				res = true;
				invalidate();

				// invalidate only schedules the redraw, so resetting offset here makes the next
				// frame show the new state at rest.
				offset = 0;
			} else if (offset == 0 && dragged) {
				dragged = false;
				offset = 0;
				res = true;

			} else {
				res = super.onTouchEvent(event);
			}
			break;

		// Cancel falls through to the default branch after resetting the drag.
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
		default:
			invalidate();
			res = super.onTouchEvent(event);
		}
		return res;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (isEnabled()) {
			offset = switchOn ? maxOffset : -maxOffset;
			switchOn = !switchOn;
			if (listener != null) {
				listener.onSwitchChanged(this, switchOn);
			}
			invalidate();
			// As on release, offset is back to 0 by the time onDraw runs.
			offset = 0;
		}
	}

	public interface OnChangeListener {
		public void onSwitchChanged(Draw_SwitchButton switchButton, boolean on);
	}

}

/*
 * Toggle switch drawn from bitmaps. A wide strip and a thumb slide behind a fixed background and
 * are trimmed by a mask; which part of the strip shows depends on checked and the drag offset.
 * Dragging sets offset, and on release the switch either snaps back or toggles. A tap without
 * movement reaches onClick through the default touch handling. Each toggle flips checked, notifies
 * the listener and redraws, then offset returns to 0.
 */
package com.zc.molihealth.ui.widget;

import android.content.Context;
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

public class SwitchButton extends View implements View.OnClickListener {
    private Bitmap thumbBitmap;
    private float touchX = 0.0f;
    private float downX;
    private Bitmap backgroundBitmap;
    private Bitmap maskBitmap;
    private Rect srcRect = null;
    private Rect dstRect = null;
    /**
     * Sliding range in pixels, equal to strip width minus background width, for example 90 - 50 =
     * 40.
     */
    private int maxOffset;
    private Bitmap onBitmap;
    /**
     * Drag distance from the touch-down point; it can be positive only while checked and negative
     * only while unchecked, within ±maxOffset.
     */
    private int offset = 0;
    private boolean checked = true;
    private Paint maskPaint = null;
    private OnChangeListener listener = null;
    /**
     * Set when a drag went the way the current state can't move, so the release is consumed
     * instead of counting as a click.
     */
    private boolean dragged = false;

    public interface OnChangeListener {
        void onChanged(SwitchButton switchButton, boolean z);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.downX = 0.0f;
        initResources();
    }

    public void setSwitch(boolean on) {
        this.checked = on;
        // Notifies the listener even when the value is unchanged.
        if (this.listener != null) {
            this.listener.onChanged(this, on);
        }
        invalidate();
    }

    public void initResources() {
        this.onBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switchbutton_bmp2);
        this.thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switchbutton_c1);
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switchbutton_bg_w);
        this.maskBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switchbutton_bg_b);
        setOnClickListener(this);
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        this.maxOffset = this.onBitmap.getWidth() - this.backgroundBitmap.getWidth();
        this.srcRect = new Rect(0, 0, this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
        this.dstRect = new Rect();
        this.maskPaint = new Paint();
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setAlpha(255);
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setEnabled(boolean enabled) {
        // Cleared so that onDraw decodes the enabled or disabled image variants on the next draw.
        this.onBitmap = null;
        this.thumbBitmap = null;
        super.setEnabled(enabled);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is fixed to the background bitmap, and the measure specs are ignored.
        setMeasuredDimension(this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.onBitmap == null) {
            this.onBitmap = BitmapFactory.decodeResource(getResources(), isEnabled() ? R.mipmap.switchbutton_bmp2 : R.mipmap.switchbutton_bmp0);
        }
        if (this.thumbBitmap == null) {
            this.thumbBitmap = BitmapFactory.decodeResource(getResources(), isEnabled() ? R.mipmap.switchbutton_c1 : R.mipmap.switchbutton_c2);
        }
        // At rest, checked shows the right end of the strip and unchecked the left end, and a drag
        // shifts this window by offset. With a 90-wide strip, a 50-wide background and a checked
        // drag of 15, the window runs from 25 to 75.
        if (this.offset > 0 || (this.offset == 0 && this.checked)) {
            if (this.dstRect != null) {
                this.dstRect.set(this.maxOffset - this.offset, 0, this.onBitmap.getWidth() - this.offset, this.backgroundBitmap.getHeight());
            }
        } else if ((this.offset < 0 || !(this.offset != 0 || this.checked)) && this.dstRect != null) {
            this.dstRect.set(-this.offset, 0, this.backgroundBitmap.getWidth() - this.offset, this.backgroundBitmap.getHeight());
        }
        int count = canvas.saveLayer(new RectF(this.srcRect), null, 31);
        // dstRect serves as the source area of the strip and thumb, and srcRect as the destination
        // covering the whole view.
        canvas.drawBitmap(this.onBitmap, this.dstRect, this.srcRect, null);
        canvas.drawBitmap(this.thumbBitmap, this.dstRect, this.srcRect, null);
        canvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, null);
        // Inside the saved layer, DST_IN keeps pixels only where the mask is opaque, which shapes
        // the strip, thumb and background to the mask's outline before restoreToCount draws the
        // layer back.
        canvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.maskPaint);
        canvas.restoreToCount(count);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = event.getX();
                    this.dragged = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // If released before halfway, the switch slides back with no state change;
                    // past halfway it toggles. An offset of exactly half matches neither range and
                    // falls through to the checks below.
                    if (Math.abs(this.offset) > 0 && Math.abs(this.offset) < this.maxOffset / 2) {
                        this.offset = 0;
                        invalidate();
                        return handled;
                    }
                    if (Math.abs(this.offset) > this.maxOffset / 2 && Math.abs(this.offset) <= this.maxOffset) {
                        this.offset = this.offset > 0 ? this.maxOffset : -this.maxOffset;
                        this.checked = !this.checked;
                        if (this.listener != null) {
                            this.listener.onChanged(this, this.checked);
                        }
                        invalidate();
                        this.offset = 0;
                        return handled;
                    }
                    if (this.offset == 0 && this.dragged) {
                        this.offset = 0;
                        this.dragged = false;
                        return handled;
                    }
                    return super.onTouchEvent(event);
                case MotionEvent.ACTION_MOVE:
                    this.touchX = event.getX();
                    this.offset = (int) (this.touchX - this.downX);
                    // A drag the wrong way, such as leftward while checked, is zeroed and marked
                    // so the release won't count as a tap.
                    if (this.checked && this.offset < 0 || !this.checked && this.offset > 0) {
                        this.dragged = true;
                        this.offset = 0;
                    }
                    if (Math.abs(this.offset) > this.maxOffset) {
                        this.offset = this.offset > 0 ? this.maxOffset : -this.maxOffset;
                    }
                    invalidate();
                    return handled;
                case MotionEvent.ACTION_CANCEL:
                    this.offset = 0;
                    break;
                default:
                    break;
            }
            invalidate();
            // Down, cancel and other actions reach the default handling, which tracks the pressed
            // state so a later release can register a click. While disabled, every event is
            // reported as handled and nothing happens.
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        if (isEnabled()) {
            // invalidate only schedules a redraw, which runs after offset has been reset to 0, so
            // the view is drawn at rest in its new state.
            this.offset = this.checked ? this.maxOffset : -this.maxOffset;
            this.checked = !this.checked;
            if (this.listener != null) {
                this.listener.onChanged(this, this.checked);
            }
            invalidate();
            this.offset = 0;
        }
    }
}

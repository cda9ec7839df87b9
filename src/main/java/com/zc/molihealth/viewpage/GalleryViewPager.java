/*
 * A ViewPager that passes touch events to its paging logic only when the attached TouchImageView
 * allows it. That means the image says it can scroll the pager, or it sits at a horizontal edge
 * and the finger drags away from that edge. onTouchEvent and onInterceptTouchEvent apply the same
 * checks. Both use computeDelta, which records the down point in lastPoint and measures later
 * moves against it. touchImage is dereferenced without a null check, so it must be assigned before
 * any touch reaches this view.
 */
package com.zc.molihealth.viewpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zc.molihealth.ui.customview.TouchImageView;

public class GalleryViewPager extends ViewPager {
    public TouchImageView touchImage;

    /**
     * Set only on ACTION_DOWN, so each delta is measured from where the finger first went down,
     * not from the previous move. For example, down at x=100 and a move at x=80 give delta[0]=-20.
     */
    private PointF lastPoint;

    // 计算手指的移动方向
    private float[] computeDelta(MotionEvent motionEvent)
    {
        // Stays null for down, extra-pointer down and any other action, such as cancel. Only
        // pointer index 0 is tracked.
        float[] delta = null;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 手指压下屏幕
                lastPoint = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 手指放到屏幕
                break;
            case MotionEvent.ACTION_MOVE: // 手指在屏幕上移动
            case MotionEvent.ACTION_UP:
                PointF newPoint = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                delta = new float[] {newPoint.x - lastPoint.x, newPoint.y - lastPoint.y};
                break;
        }

        return delta;
    }

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean doTouchEvent = false;

        // The finger lift always reaches the pager first, so it can end a drag even when the
        // checks below reject the event.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            super.onTouchEvent(event);

        float[] delta = computeDelta(event);

        // Checks run in order, and the first that matches hands the event to the pager. If none
        // matches, the event is consumed here as false and the pager never sees it.
        if(touchImage.canScrollPager()){
            doTouchEvent = super.onTouchEvent(event);
        }
        else if(delta != null && touchImage.atRightEdge && delta[0] < 0){
            doTouchEvent = super.onTouchEvent(event);
        }
        else if(delta != null && touchImage.atLeftEdge && delta[0] > 0){
            doTouchEvent = super.onTouchEvent(event);
        }
        else if(delta == null && ( touchImage.atLeftEdge || touchImage.atRightEdge)){
            doTouchEvent = super.onTouchEvent(event);
        }

        return doTouchEvent;
    }
    

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean doInterceptTouchEvent = false;

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            super.onInterceptTouchEvent(event);

        float[] delta = computeDelta(event);

        if(touchImage.canScrollPager()){
            // An IllegalArgumentException from the pager's interception is treated as not
            // intercepting, and the event stays with the child.
            try {
                doInterceptTouchEvent = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                doInterceptTouchEvent = false;
            }
        }
        else if(delta != null && touchImage.atRightEdge && delta[0] < 0){
            doInterceptTouchEvent = super.onInterceptTouchEvent(event);
        }
        else if(delta != null && touchImage.atLeftEdge && delta[0] > 0){
            doInterceptTouchEvent = super.onInterceptTouchEvent(event);
        }
        else if(delta == null &&  ( touchImage.atLeftEdge ||  touchImage.atRightEdge)){
            doInterceptTouchEvent = super.onInterceptTouchEvent(event);
        }

        return doInterceptTouchEvent;
    }
}

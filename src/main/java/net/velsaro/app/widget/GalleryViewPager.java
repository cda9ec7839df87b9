/*
 * Lets a ViewPager of zoomable images change pages only when touchImage permits it. Both the touch
 * and intercept paths pass an event to the pager when paging is allowed outright, or when the
 * image sits at an edge and the swipe heads past it. computeDelta measures each move from the down
 * point, so a TouchImageView must be assigned to touchImage before any touch arrives.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
    private PointF lastPoint;
    public TouchImageView touchImage;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the point on down and returns the offset from that point on move and up. lastPoint
     * is not advanced, so the offset covers the whole gesture; other actions return null.
     */
    private float[] computeDelta(MotionEvent event) {
        float[] delta = null;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastPoint = new PointF(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF nextPoint = new PointF(event.getX(0), event.getY(0));
                delta = new float[]{
                        nextPoint.x - lastPoint.x, nextPoint.y - lastPoint.y
                };
                break;
        }
        return delta;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // A release always reaches the pager first so its drag can finish; a matching branch below
        // passes the same up event to the pager again.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }
        float[] delta = computeDelta(event);

        /** 允许翻页时，通知Viewpager处理touch事件 */
        if (touchImage.canPagerScroll()) {
            consumed = super.onTouchEvent(event);
        }
        /** 向左滑动且图片已到右边缘，通知Viewpager处理touch事件 */
        else if (delta != null && touchImage.atRightEdge && delta[0] < 0) {
            consumed = super.onTouchEvent(event);
        }
        /** 向右滑动且图片已到左边缘，通知Viewpager处理touch事件 */
        else if (delta != null && touchImage.atLeftEdge && delta[0] > 0) {
            consumed = super.onTouchEvent(event);
        } else if (delta == null && (touchImage.atLeftEdge || touchImage.atRightEdge)) {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(event);
        }
        float[] delta = computeDelta(event);
        if (touchImage.canPagerScroll()) {
            try {
                intercepted = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // 忽略
            }
        } else if (delta != null && touchImage.atRightEdge && delta[0] < 0) {
            intercepted = super.onInterceptTouchEvent(event);
        } else if (delta != null && touchImage.atLeftEdge && delta[0] > 0) {
            intercepted = super.onInterceptTouchEvent(event);
        } else if (delta == null && (touchImage.atLeftEdge || touchImage.atRightEdge)) {
            intercepted = super.onInterceptTouchEvent(event);
        }
        return intercepted;
    }
}

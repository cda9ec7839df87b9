/*
 * A ScrollView whose one direct child is a vertical LinearLayout, with an optional header at its
 * top and every other added view appended below it. While zoomEnabled is set and the scroll sits
 * at the top, onTouchEvent passes each vertical step to the subclass through onPullChanged. A
 * release during a pull is signalled with up=true. The subclass's isPulling decides whether a pull
 * is active and therefore whether events are consumed instead of scrolling.
 */
package com.zc.molihealth.ui.widget.pulllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 顶部带可下拉放大头部的 ScrollView：内容放在纵向 LinearLayout 中，头部是其第一项。
 * 在顶部下拉时把每次移动的距离交给 onPullChanged，松手时以 up=true 通知。
 */
public abstract class PullToZoomBase extends ScrollView {

    protected boolean zoomEnabled = false;
    private final LinearLayout container;
    private View headerView;
    private int headerHeight;
    /**
     * -1 means no ACTION_DOWN has been seen since the last release, so the first move gives a zero
     * step.
     */
    private float lastY = -1;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Added through super, so it skips the addView overrides below and becomes the
        // ScrollView's single child.
        super.addView(container, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param height 头部高度，0 为按内容
     */
    public void setHeaderView(View header, int height) {
        // Removes any previous header first, so only one header ever occupies index 0.
        if (headerView != null) {
            container.removeView(headerView);
        }
        headerView = header;
        headerHeight = height;
        container.addView(header, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getHeaderHeight() {
        // Returns the fixed height when one was given. Otherwise it returns the header's measured
        // height, which is 0 before layout, and 0 when there is no header.
        return headerHeight > 0 || headerView == null ? headerHeight : headerView.getHeight();
    }

    /** 布局文件中的子控件放到头部之后 */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == container) {
            super.addView(child, index, params);
        } else {
            // Only width and height carry over into the new LinearLayout params; margins and any
            // other fields of params are dropped.
            container.addView(child, new LinearLayout.LayoutParams(params.width, params.height));
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child) {
        container.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        container.addView(child);
    }

    /**
     * @param height 本次移动的距离
     * @param bigger 手指上移
     * @param up     已松手
     */
    public abstract void onPullChanged(int height, boolean bigger, boolean up);

    protected abstract boolean isPulling();

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Step since the previous event. For example, lastY 100 and y 130 give dy 30,
                    // reported as onPullChanged(30, false, false). Moving back to 110 then gives
                    // dy -20, reported as height 20 with bigger=true.
                    float dy = lastY < 0 ? 0 : ev.getY() - lastY;
                    lastY = ev.getY();
                    // At the top, a downward move can start a pull, but an upward move is
                    // forwarded only while a pull is already active.
                    if (getScrollY() == 0 && (dy > 0 || isPulling())) {
                        onPullChanged((int) Math.abs(dy), dy < 0, false);
                        // isPulling is read after onPullChanged, so state the subclass set in that
                        // call decides whether the ScrollView also scrolls.
                        if (isPulling()) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    // Release or cancel during a pull ends it with height 0 and up=true, and the
                    // event is consumed.
                    if (isPulling()) {
                        onPullChanged(0, false, true);
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}

/*
 * Lets list rows slide left to reveal a menu whose width the callback supplies per row, by
 * scrolling the row view's content. onInterceptTouchEvent picks the row on down and claims the
 * gesture once a drag is clearly horizontal. onTouchEvent then follows the finger and settles the
 * row open or closed on release. One row at a time is remembered as opened; touching another spot
 * closes it, and so does that row leaving the window.
 */
package com.zc.molihealth.ui.widget.slide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 列表项左滑露出右侧菜单：滑过菜单宽度一半松手即展开，否则收回；点到别处或展开的项离开列表（删除、滑出）时收回
 */
public class SwipeItemTouchHelper implements RecyclerView.OnItemTouchListener, RecyclerView.OnChildAttachStateChangeListener {

    public interface SwipeCallback {
        /** 可滑出的菜单宽度，0 表示不能滑动 */
        int getSwipeWidth(RecyclerView.ViewHolder holder);

        RecyclerView.ViewHolder findViewHolder(View view);

        View findChildView(float x, float y);

        void setSwipeEnabled(boolean enabled);
    }

    private final SwipeCallback callback;
    private final int touchSlop;
    private float downX, downY;
    /**
     * startScroll is the row's scrollX at down, so an already open row is dragged from its open
     * offset.
     */
    private int startScroll, swipeWidth;
    private View target;
    private View opened;
    private boolean dragging;

    public SwipeItemTouchHelper(Context context, SwipeCallback callback) {
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                dragging = false;
                // Removing before adding keeps exactly one registration, however many gestures
                // occur.
                rv.removeOnChildAttachStateChangeListener(this);
                rv.addOnChildAttachStateChangeListener(this);
                target = callback.findChildView(downX, downY);
                // A touch elsewhere while a row is open only closes that row. Returning true
                // swallows the gesture, and the null target stops onTouchEvent from moving
                // anything.
                if (opened != null && opened != target) {
                    settle(opened, false);
                    target = null;
                    return true;
                }
                if (target != null) {
                    RecyclerView.ViewHolder holder = callback.findViewHolder(target);
                    swipeWidth = holder == null ? 0 : callback.getSwipeWidth(holder);
                    startScroll = target.getScrollX();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - e.getX();
                // A drag starts only on a row with a non-zero swipe width, past the touch slop,
                // and more horizontal than vertical. Ancestors are then told not to intercept.
                if (!dragging && target != null && swipeWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                    dragging = true;
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!dragging || target == null) {
            return;
        }
        // Offset is clamped to 0..swipeWidth. For example, width 200, startScroll 0, down at x 500
        // and finger at 380 give 120; released there, 120 > 100 opens the row to 200.
        int scroll = (int) Math.max(0, Math.min(swipeWidth, startScroll + downX - e.getX()));
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                target.scrollTo(scroll, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(target, scroll > swipeWidth / 2);
                dragging = false;
                break;
        }
    }

    private void settle(View view, boolean open) {
        // The open offset uses the swipeWidth of the last row touched, while closing always
        // scrolls to 0.
        view.scrollTo(open ? swipeWidth : 0, 0);
        opened = open ? view : null;
        callback.setSwipeEnabled(open);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // An open row that leaves the window is scrolled back to 0 and forgotten, so that view
        // does not return still open.
        if (view == opened) {
            settle(view, false);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

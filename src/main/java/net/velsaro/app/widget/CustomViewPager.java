/*
 * Swaps between full-width child screens by scrolling the view itself, not through ViewPager's own
 * paging. onInterceptTouchEvent takes over a gesture once horizontal travel passes the touch slop.
 * onTouchEvent then drags the content with the finger, and on release picks a target screen from
 * the fling speed or the nearest page. setToScreen clamps that index, jumps to it and notifies the
 * listener. Both touch handlers share lastX/lastY and scrollState, and each resets scrollState on
 * up or cancel.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import net.velsaro.app.util.ToastUtils;

public class CustomViewPager extends ViewPager {
    // 默认显示的屏位置
    private int defaultScreen = 0;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private int scrollState = TOUCH_STATE_REST;

    private float lastX;
    private float lastY;

    /**
     * System touch slop in pixels, read once in the constructor; horizontal travel beyond it
     * starts a scroll.
     */
    private int touchSlop;

    // 可滚动到的最大屏位置
    private int maxScreen = 0;

    /**
     * Index of the screen last passed to setToScreen after clamping; the fling logic in
     * onTouchEvent steps from it.
     */
    private int curScreen = defaultScreen;

    private OnScreenChangeListener screenListener;

    private VelocityTracker velocityTracker;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds the scroll offset to the nearest screen, e.g. width 1080 and scrollX 1700 give
        // (1700 + 540) / 1080 = 2, while scrollX 1500 gives 1.
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        scrollToScreen(destScreen);
    }

    public void scrollToScreen(int whichScreen) {
        // Delegates straight to setToScreen, so the move is an immediate jump with no animation.
        setToScreen(whichScreen);
    }

    public void setToScreen(int whichScreen) {
        // Recomputed from the current child count on each call, so it is 0 when there are no
        // children; with 3 children, a request for 5 becomes 2 and -1 becomes 0.
        maxScreen = Math.max(0, getChildCount() - 1);
        whichScreen = Math.max(0, Math.min(whichScreen, maxScreen));
        curScreen = whichScreen;
        ToastUtils.show("移动" + whichScreen);
        // Offset is index times view width, e.g. screen 2 at width 1080 scrolls to x = 2160.
        scrollTo(whichScreen * getWidth(), 0);
        if (screenListener != null) {
            screenListener.onScreenChanged(curScreen);
        }
    }

    public int getCurScreen() {
        return curScreen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created on the first event of a gesture and recycled on ACTION_UP, so each gesture gets
        // a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        float curX = event.getX();
        float curY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = curX;
                lastY = curY;
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, so scrollBy moves the content right and
                // shows the next screen.
                int deltaX = (int) (lastX - curX);
                int deltaY = (int) (lastY - curY);

                // 以纵向为主的小幅横向移动不滚动
                if (Math.abs(deltaX) >= 200 || Math.abs(deltaY) <= 10) {
                    // The last position only advances when a scroll is applied, so skipped
                    // movement builds up into the next delta.
                    lastY = curY;
                    lastX = curX;
                    this.scrollBy(deltaX, 0);
                }

                break;

            case MotionEvent.ACTION_UP:

                VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1000 give pixels per second; a positive x velocity means the finger
                // moved right.
                velocityTracker.computeCurrentVelocity(1000);
                int xVelocity = (int) velocityTracker.getXVelocity();

                // A fling faster than 600 px/s moves exactly one screen from curScreen, and only
                // inside the range; slower releases snap to the nearest screen instead.
                if (xVelocity > 600 && curScreen > 0) {
                    scrollToScreen(curScreen - 1);
                } else if (xVelocity < -600 && curScreen < this.getChildCount() - 1) {
                    scrollToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }

                scrollState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollState = TOUCH_STATE_REST;
                break;
        }

        // Every event is consumed, so no parent handles touches that reach here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs on every intercepted event, so ancestors never steal this gesture.
        getParent().requestDisallowInterceptTouchEvent(true);

        final int action = ev.getAction();

        // Once a scroll has started, later moves are taken at once without checking the slop
        // again.
        if ((action == MotionEvent.ACTION_MOVE) && (scrollState != TOUCH_STATE_REST)) {
            return true;
        }

        final float curX = ev.getX();
        final float curY = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = curX;
                lastY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                final int deltaX = (int) Math.abs(lastX - curX);

                // Only horizontal distance is compared with the slop; vertical movement never
                // starts a scroll.
                if (deltaX > touchSlop) {
                    scrollState = TOUCH_STATE_SCROLLING;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollState = TOUCH_STATE_REST;
                break;
        }

        // Returning true sends the rest of the gesture to onTouchEvent instead of the children.
        return scrollState != TOUCH_STATE_REST;
    }

    /**
     * 屏幕变化监听器
     */
    public static interface OnScreenChangeListener {
        /**
         * Receives the clamped index after every setToScreen call, even when the screen did not
         * change.
         */
        void onScreenChanged(int currentIndex);
    }
}

/*
 * Draws a vertical picker that shows visibleItems rows from a WheelViewAdapter, with the current
 * item centred between two divider lines. Drags and flings move the selection. A GestureDetector
 * feeds drag distances straight into doScroll. A fling starts the Scroller, and flingStep replays
 * its positions into doScroll on each animation frame. doScroll turns whole item heights of
 * movement into currentItem changes and keeps the remainder in scrollingOffset. justify snaps that
 * remainder when motion ends and reports the end to scroll listeners. Each measure and draw
 * rebuilds the rows around currentItem and reuses views cached by index.
 */
package com.zc.molihealth.ui.widget.wheelviewset.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示 visibleItems 项，当前项居中，拖动或甩动切换
 */
public class WheelView extends View {

    /**
     * Index of the centred adapter item; setCurrentItem and the data observer keep it below the
     * item count.
     */
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * Pixel height of one row, taken during onMeasure from the first row with a nonzero measured
     * height and kept after that. While it is 0, scrolling and drawing do nothing.
     */
    private int itemHeight = 0;
    /**
     * Adapter index of the top row in itemsLayout. It can be negative, and rows outside the
     * adapter range are blank spacers.
     */
    private int firstItem;
    /**
     * Pixels the rows are shifted down from the centred position. A positive value means the
     * content was pulled down toward earlier items.
     */
    private int scrollingOffset;
    private boolean scrolling;
    /**
     * Scroller y seen at the previous fling frame, so each frame passes on only the change since
     * then.
     */
    private int lastScrollY;
    private WheelViewAdapter viewAdapter;
    private final LinearLayout itemsLayout;
    /**
     * Item views keyed by adapter index and handed back to the adapter as convertView; the cache
     * is emptied on every data change.
     */
    private final SparseArray<View> cache = new SparseArray<View>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();
    /**
     * Both listener lists are copied before each notification, so a listener may add or remove
     * listeners from inside its callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();

    /**
     * Runs on an adapter change and directly from setViewAdapter. It drops cached views that may
     * show old data and pulls currentItem back if the list shrank, then requests a new measure and
     * draw. For example, currentItem 9 with a new count of 5 becomes 4, and an empty list gives 0.
     * Changing listeners are not told about this clamp.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            cache.clear();
            if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
                currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
            }
            requestLayout();
            invalidate();
        }
    };

    /**
     * One fling frame: while the Scroller still moves, it applies the y change since the last
     * frame and posts itself again for the next frame. Once the Scroller stops, justify snaps to
     * the nearest item.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                postOnAnimation(this);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        // Colour and width of the two divider lines drawn above and below the centred row in
        // onDraw.
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // A new touch stops any running fling so the finger takes over. Returning true makes
            // the detector accept the rest of the gesture.
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(flingStep);
                return true;
            }

            // dy is the distance since the last event and is positive when the finger moves up.
            // Negating it makes a downward drag raise scrollingOffset and move toward earlier
            // items.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                doScroll((int) -dy);
                return true;
            }

            // The fling starts at y 0 with the vertical velocity and an effectively unbounded
            // range; doScroll clamps at the list ends. lastScrollY is reset to match that start so
            // the first frame's delta is correct.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) vy, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postOnAnimation(flingStep);
                return true;
            }
        });
    }

    /**
     * Only layout is requested; the next onMeasure uses the new count for the wanted height and
     * for the number of rows built.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Moves the observer from the old adapter to the new one. It then calls onChanged directly so
     * the cache is cleared and currentItem clamped without waiting for the adapter to notify.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        dataObserver.onChanged();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(WheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 设置当前项，超出范围时忽略；改变时通知监听 */
    public void setCurrentItem(int index) {
        // Out-of-range or unchanged indexes are ignored. scrollingOffset is cleared because it was
        // measured from the old item; doScroll restores its own remainder afterwards.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0
                || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        scrollingOffset = 0;
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
        invalidate();
    }

    /**
     * Listeners hear only the first transition into scrolling, so a drag that ends in a fling
     * reports one start. justify clears the flag.
     */
    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (WheelScrollListener l : new ArrayList<WheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    /**
     * Worked case with itemHeight 40, currentItem 5 and offset 30: a delta of 55 makes the offset
     * 85 and steps 2. The position becomes 3 and the offset 85 - 80 = 5. Integer division
     * truncates toward zero, so the remaining offset stays strictly within one item height. A
     * position past either end is clamped, and the offset is dropped.
     */
    private void doScroll(int delta) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (pos < 0) {
            pos = 0;
            scrollingOffset = 0;
        } else if (pos >= count) {
            pos = count - 1;
            scrollingOffset = 0;
        } else {
            scrollingOffset -= steps * itemHeight;
        }
        // setCurrentItem zeroes scrollingOffset, so the remainder is saved around the call and put
        // back.
        int offset = scrollingOffset;
        setCurrentItem(pos);
        scrollingOffset = offset;
        // At the first item a positive offset, or at the last item a negative one, would pull the
        // list past its end, so it is cleared.
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /**
     * If the rest is more than half an item, the wheel scrolls on to the neighbouring item. With
     * itemHeight 40 and offset 25, doScroll(15) brings the offset to 40, which moves to the
     * previous item; -25 likewise moves to the next item. An offset of half an item or less just
     * springs back to 0. Scroll listeners hear of the finish once.
     */
    private void justify() {
        if (itemHeight > 0 && Math.abs(scrollingOffset) > itemHeight / 2) {
            doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
        }
        scrollingOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (WheelScrollListener l : new ArrayList<WheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    /**
     * With the view disabled or no adapter, touches are consumed and ignored. The detector runs
     * onFling while handling ACTION_UP, before the check below. A lift after a fling therefore
     * leaves snapping to flingStep, and a plain lift snaps at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    /** 以当前项为中心重建可见项（上下各多一项用于滚动） */
    private void buildItems() {
        // half = visibleItems / 2 + 1. For 5 visible items that gives 7 rows, from currentItem - 3
        // to currentItem + 3. Indexes outside the adapter, or a null view from the adapter, get a
        // blank View of itemHeight so the row positions stay aligned.
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        for (int i = firstItem; i <= currentItem + half; i++) {
            View view = null;
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                view = viewAdapter.getItem(i, cache.get(i), itemsLayout);
                cache.put(i, view);
            }
            if (view == null) {
                view = new View(getContext());
                view.setMinimumHeight(itemHeight);
            }
            itemsLayout.addView(view);
        }
    }

    /**
     * Rows are built first so their heights exist, then measured at natural height. The width
     * follows the parent's mode: EXACTLY uses its size, AT_MOST uses the smaller of its size and
     * the content, otherwise the content. The height wanted is itemHeight * visibleItems unless
     * the parent fixes or caps it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        itemsLayout.measure(widthMode == MeasureSpec.EXACTLY
                        ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int layoutCount = itemsLayout.getChildCount();
        for (int i = 0; i < layoutCount && itemHeight == 0; i++) {
            itemHeight = itemsLayout.getChildAt(i).getMeasuredHeight();
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widthMode == MeasureSpec.AT_MOST ? Math.min(widthSize, itemsLayout.getMeasuredWidth())
                : itemsLayout.getMeasuredWidth();
        int height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * itemsLayout is not a child view, so it is measured and laid out here at the view's width
     * with its top at 0. The vertical position comes from the canvas translation in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, r - l, itemsLayout.getMeasuredHeight());
    }

    /**
     * Rows are rebuilt every frame because currentItem may have changed while scrolling. Worked
     * case: a height of 200 and an itemHeight of 40 give centerTop 80. With 5 visible items, the
     * current row is row 3, so the translation is 80 - 120 + offset. That puts the current row's
     * top at 80 when the offset is 0.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || itemHeight == 0) {
            return;
        }
        buildItems();
        onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.save();
        canvas.translate(0, centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }
}

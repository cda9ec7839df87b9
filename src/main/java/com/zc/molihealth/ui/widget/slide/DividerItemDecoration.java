/*
 * Draws a thin colored line under the visible RecyclerView items and reserves room for it.
 * getItemOffsets adds one dp of space below every item, and onDraw fills that space with the
 * paint's color under every laid-out child except the last.
 */
package com.zc.molihealth.ui.widget.slide;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 描述：颜色可自定义的分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private int spacing;

    public DividerItemDecoration(@ColorInt int dividerColor) {
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setDither(true);
    }

    public DividerItemDecoration() {
        // Zero as a color int is fully transparent, so this form leaves only the empty gap.
        this(0x00000000);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // One dp converted to pixels, for example 3 px on a density-3 screen; getItemOffsets
        // computes the same value, so the line exactly fills the reserved gap.
        int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, parent.getResources().getDisplayMetrics());
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int childCount = manager.getChildCount();

        Rect dividerRect = new Rect();

        // Stops one short, so the last laid-out child gets no line although its gap is still
        // reserved.
        for (int i = 0; i < childCount - 1; i++) {
            View view = manager.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int bottom = view.getBottom() + layoutParams.bottomMargin;
            // The line starts just below the child's bottom margin and spans its width minus the
            // horizontal margins and padding on both sides.
            dividerRect.set(view.getLeft() + layoutParams.leftMargin + view.getPaddingLeft(), bottom, view.getRight() - view.getPaddingRight() - layoutParams.rightMargin, bottom + dividerHeight);
            c.drawRect(dividerRect, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, parent.getResources().getDisplayMetrics());
        outRect.set(0, 0, 0, dividerHeight);
    }
}

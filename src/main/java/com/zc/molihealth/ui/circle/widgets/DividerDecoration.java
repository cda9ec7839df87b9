/*
 * RecyclerView decoration that only adds bottom space below items and draws nothing.
 */
package com.zc.molihealth.ui.circle.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间留出 height 像素的间隔；includeLast 为 false 时最后一项下方不留
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final boolean includeLast;

    public DividerDecoration(int height, boolean includeLast) {
        this.height = height;
        this.includeLast = includeLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Compares the adapter position with the state's item count; e.g. with 5 items, position 4
        // is last and gets 0 when includeLast is false.
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, includeLast || !last ? height : 0);
    }
}

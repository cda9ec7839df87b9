/*
 * Linear layout manager with auto-measure switched on in both constructors, so the RecyclerView
 * can size itself from its measured items.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 高度随全部子项展开的 LinearLayoutManager，用于嵌在 ScrollView 中的列表
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}

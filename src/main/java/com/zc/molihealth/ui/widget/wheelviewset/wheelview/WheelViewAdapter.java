/*
 * Contract WheelView reads from: an item count, one view per index that may reuse convertView, and
 * observer registration so the wheel redraws on data changes.
 */
package com.zc.molihealth.ui.widget.wheelviewset.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}

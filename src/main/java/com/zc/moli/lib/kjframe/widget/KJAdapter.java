/*
 * Generic list adapter over a Collection. getView gets a recycled or new AdapterHolder and passes
 * it, with the item and the scroll flag, to convert, which subclasses override. The adapter
 * registers itself as the list's scroll listener and keeps isScrolling current, so convert can
 * skip costly work while the list moves; once the list settles, it redraws.
 */
package com.zc.moli.lib.kjframe.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用的 ListView/GridView 适配器: 子类在 convert 中填充列表项。
 * 它接管 view 的滚动监听, 滚动时 isScrolling 为 true, 停下后刷新列表。
 */
public abstract class KJAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    protected Collection<T> mDatas;
    protected final int mItemLayoutId;
    protected boolean isScrolling;

    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        // null is replaced by an empty list, so getCount always has a collection to read.
        this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
        this.mItemLayoutId = itemLayoutId;
        // This replaces any scroll listener already set on the view.
        view.setOnScrollListener(this);
    }

    public void refresh(Collection<T> datas) {
        // Same null rule as the constructor.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Lists are indexed directly. Other collections are walked in iteration order, so position
        // 2 is the third item, and a position past the end gives null.
        if (mDatas instanceof List) {
            return ((List<T>) mDatas).get(position);
        }
        int i = 0;
        for (T item : mDatas) {
            if (i++ == position) return item;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holders are reused across recycled rows, so convert has to set every view it uses, or
        // the row shows an earlier item's values.
        AdapterHolder holder = AdapterHolder.get(convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), isScrolling, position);
        return holder.getConvertView();
    }

    /**
     * Does nothing by default; subclasses override this form or the four-argument one.
     */
    public void convert(AdapterHolder helper, T item, boolean isScrolling) {
    }

    /**
     * Override this form when the position is needed; by default it drops the position and calls
     * the three-argument form.
     */
    public void convert(AdapterHolder helper, T item, boolean isScrolling, int position) {
        convert(helper, item, isScrolling);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = scrollState != SCROLL_STATE_IDLE;
        // When scrolling stops, rows bound while isScrolling was true are bound again with false.
        if (!isScrolling) notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

/*
 * Lets each item choose its layout: the item's itemType becomes the RecyclerView view type, and
 * getLayoutId maps that type to the layout registered with addItemType.
 */
package com.zc.moli.lib.kjframe.adapter;

import android.util.SparseIntArray;

import com.zc.moli.lib.kjframe.adapter.entity.MultiItemEntity;

import java.util.List;

/**
 * 多布局的 BaseQuickAdapter: 每项的 itemType 选择 addItemType 登记的布局
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity> extends BaseQuickAdapter<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // SparseIntArray returns 0 for an unregistered type, so every itemType in the data must be
        // registered before views are created.
        return layouts.get(viewType);
    }

    @Override
    protected abstract void convert(BaseViewHolder helper, T item);
}

/*
 * Base class for list adapters whose row holder is a ViewHelper: it hands the context and layout
 * id to BaseListAdapter and builds each row's holder through ViewHelper.getWithPosition.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AbstractHolderAdapter<T> extends BaseListAdapter<T, ViewHelper> {


    public AbstractHolderAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public AbstractHolderAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected ViewHelper createViewHolder(int position, View convertView, ViewGroup parent) {
        // The row position is passed to the helper together with the recycled convertView and the
        // stored layoutId.
        return ViewHelper.getWithPosition(context, convertView, parent, layoutId, position);
    }

}

/*
 * Backs a ListView with a private copy of a list of items, plus an optional loading row after the
 * last item. For data rows, getView asks the subclass to create a holder of type H and then bind
 * the item to it. For the footer position it builds a centered ProgressBar row instead. Each add,
 * replace, remove, set or clear call changes the internal list and then calls
 * notifyDataSetChanged, so the list redraws. Subclasses supply only createViewHolder and
 * bindViewHolder.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义adapter
 * @param <T> 绑定数据对象
 * @param <H> 自定义viewHolder
 */
public abstract class BaseListAdapter<T, H extends ViewHelper> extends BaseAdapter {
    protected static final String TAG = BaseListAdapter.class.getSimpleName();
    /**
     * The adapter owns this list. The constructor copies the caller's list, or starts empty when
     * given null, so later changes to the caller's list do not show up here.
     */
    protected final List<T> items;
    protected final Context context;
    protected final int layoutId;
    protected boolean showFooter = false;

    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    public BaseListAdapter(Context context, int layoutId) {
        this(context, layoutId, new ArrayList<T>());
    }

    @Override
    public int getCount() {
        // The footer adds one row after the data. With 5 items and showFooter true, getCount is 6
        // and position 5 is the footer.
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The footer position has no item, so this returns null there instead of throwing.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a data row and type 1 is the footer. Keeping two types stops ListView from
        // recycling a footer view into a data row, or a data view into the footer.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            H viewHolder = createViewHolder(position, convertView, parent);
            T item = getItem(position);
            // The item is tagged on the holder before binding, so bindViewHolder and any later
            // lookups can get it back from the holder.
            viewHolder.setTag(item);
            // 绑定数据
            bindViewHolder(viewHolder, item);
            return viewHolder.getConvertView();
        } else {
            return createFooterView(convertView, parent);
        }
    }

    /**
     * A non-null convertView is returned unchanged. Because of the two view types, a recycled view
     * given for this position is always an earlier footer.
     */
    private View createFooterView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            FrameLayout footerView = new FrameLayout(context);
            convertView = footerView;
            footerView.setForegroundGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ProgressBar progressBar = new ProgressBar(context);
            footerView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row cannot be clicked or selected, because only positions below the item
        // count are enabled.
        return position < items.size();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceItem(T oldItem,T newItem){
        // indexOf uses equals and finds the first match. If oldItem is absent the index is -1, and
        // setItem throws IndexOutOfBoundsException.
        setItem(items.indexOf(oldItem),newItem);
    }

    public void setItem(int pos,T newItem){
        items.set(pos,newItem);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes only the first element equal to item. If none matches, the list is unchanged but
        // the list still redraws.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeItemAt(int pos) {
        items.remove(pos);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public boolean containsItem(T item) {
        return items.contains(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        // Notifies only when the flag really changes, so repeated calls with the same value do not
        // redraw the list.
        if (showFooter != this.showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * 创建viewHolder
     * @param position 位置
     * @param convertView 布局
     * @param parent 父布局
     * @return viewHolder
     */
    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

    /**
     * 绑定数据
     * @param viewHolder viewHolder
     * @param item 数据
     */
    protected abstract void bindViewHolder(H viewHolder, T item);

}

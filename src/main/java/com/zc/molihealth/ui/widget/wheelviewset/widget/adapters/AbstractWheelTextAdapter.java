/*
 * Base WheelViewAdapter that shows one line of text per index, supplied by the subclass's
 * getItemText. getItem inflates itemResourceId, or makes a plain TextView when the id is 0. It
 * finds the text view by itemTextResourceId, or uses the root view when that id is 0. Every newly
 * created text view is kept in itemViews so setTextColor and callers can restyle it later.
 * Registered observers hear of changes only when notifyDataChangedEvent is called.
 */
package com.zc.molihealth.ui.widget.wheelviewset.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮适配器：新建的项中，currentIndex 项用大号字，其余用小号字；之后的字号由使用者调整
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Read only when a view is first created; changing it later leaves the sizes of existing views
     * as they are.
     */
    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    private int textColor = 0xFF585858;
    private final ArrayList<View> itemViews = new ArrayList<View>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int id) {
        itemTextResourceId = id;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * The colour is stored for views created later and also applied to every text view already
     * made. itemViews holds only the TextViews added by getItem.
     */
    public void setTextColor(int color) {
        textColor = color;
        for (View v : itemViews) {
            ((TextView) v).setTextColor(color);
        }
    }

    /** 已创建的各项文字控件 */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    /**
     * An out-of-range index returns null, which WheelView replaces with a blank spacer. A reused
     * convertView only gets fresh text and colour. Its size stays as first set, and it is not
     * added to itemViews again.
     */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        boolean created = convertView == null;
        if (created) {
            convertView = itemResourceId != 0 ? inflater.inflate(itemResourceId, parent, false) : new TextView(context);
        }
        TextView text = (TextView) (itemTextResourceId != 0 ? convertView.findViewById(itemTextResourceId) : convertView);
        if (text != null) {
            text.setText(getItemText(index));
            text.setTextColor(textColor);
            if (created) {
                itemViews.add(text);
                text.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
            }
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    public void notifyDataChangedEvent() {
        // Observers are iterated over a copy so one can unregister itself during its callback.
        for (DataSetObserver o : new ArrayList<DataSetObserver>(observers)) {
            o.onChanged();
        }
    }
}

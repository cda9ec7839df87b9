/*
 * Row holder for KJAdapter. get either inflates a new row and stores the holder in its tag, or
 * takes the holder back from a recycled row's tag. getView caches id lookups so later binds skip
 * findViewById, and the setters return this for chaining.
 */
package com.zc.moli.lib.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJBitmap;

/**
 * KJAdapter 的列表项, 缓存其中按id找到的控件; 保存在列表项根布局的 tag 中
 */
public class AdapterHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private AdapterHolder(ViewGroup parent, int layoutId) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it; the list adds it itself.
        mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the row is recycled.
        mConvertView.setTag(this);
    }

    static AdapterHolder get(View convertView, ViewGroup parent, int layoutId) {
        // A recycled convertView is cast from its tag, so it has to come from rows this class
        // inflated.
        return convertView == null ? new AdapterHolder(parent, layoutId) : (AdapterHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A cached null counts as missing, so a lookup for an id that isn't in the layout is
        // repeated each time.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type throws ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public AdapterHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public AdapterHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public AdapterHolder setImageByUrl(int viewId, String url) {
        // A new KJBitmap is created for each call.
        new KJBitmap().display(getView(viewId), url);
        return this;
    }
}

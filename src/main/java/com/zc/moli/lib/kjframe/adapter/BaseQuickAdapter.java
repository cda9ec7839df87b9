/*
 * Generic RecyclerView adapter: the subclass fills each row in convert, and the base class handles
 * the empty view, click forwarding, fade-in and load-more. getItemViewType picks a type,
 * onCreateViewHolder maps it to a layout through getLayoutId, and onBindViewHolder calls convert.
 * Subclasses override the type and layout hooks to support several layouts. The list passed in is
 * kept and shown as it is, not copied.
 */
package com.zc.moli.lib.kjframe.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器: 子类在 convert 中填充列表项。
 * 数据为空且设置了空布局时只显示空布局; 绑定到最后一项时请求加载更多。
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Reserved view type for the empty view; getDefItemViewType must never return this value.
     */
    private static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;
    private View mEmptyView;
    private boolean mOpenAnimation;
    /**
     * Highest position that has faded in so far; -1 means none yet.
     */
    private int mLastPosition = -1;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private RequestLoadMoreListener mRequestLoadMoreListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        // A null list is replaced by an empty one, so mData is never null.
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // Reset so that items of the new list fade in again.
        mLastPosition = -1;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * 列表项第一次出现时淡入
     */
    public void openLoadAnimation() {
        mOpenAnimation = true;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        onRecyclerViewItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mRequestLoadMoreListener = listener;
    }

    private boolean showEmpty() {
        return mData.isEmpty() && mEmptyView != null;
    }

    @Override
    public int getItemCount() {
        // While the empty view shows there is exactly one item; with no empty view set, an empty
        // list shows nothing.
        return showEmpty() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showEmpty() ? EMPTY_VIEW : getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set when the first view is created, so it is null until then; convert always runs after
        // it is set.
        if (mContext == null) mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) {
            // The empty view is wrapped in a full-size FrameLayout made here; the view itself is
            // attached in onBindViewHolder.
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new BaseViewHolder(box);
        }
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            ViewGroup box = (ViewGroup) holder.itemView;
            box.removeAllViews();
            // A View can have only one parent, so it is detached from its previous box before
            // being added again.
            if (mEmptyView.getParent() != null) ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            box.addView(mEmptyView);
            return;
        }
        convert(holder, mData.get(position), position);
        if (onRecyclerViewItemClickListener != null) {
            // Reads the position at click time, so it stays correct even if items have moved since
            // binding.
            holder.itemView.setOnClickListener(v -> onRecyclerViewItemClickListener.onItemClick(v, holder.getLayoutPosition()));
        }
        // Animates only positions beyond the furthest one seen: after binding 0 to 5, scrolling
        // back to 2 does not fade it in again.
        if (mOpenAnimation && position > mLastPosition) {
            mLastPosition = position;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
        // Fires each time the last item is bound, rebinds included, so the listener may be called
        // more than once for the same end of the list.
        if (mRequestLoadMoreListener != null && position == mData.size() - 1) {
            mRequestLoadMoreListener.onLoadMoreRequested();
        }
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    /**
     * Position-aware hook; by default it drops the position and calls the two-argument convert.
     */
    public void convert(BaseViewHolder helper, T item, int position) {
        convert(helper, item);
    }
}

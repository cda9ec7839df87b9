package com.zc.molihealth.ui.view;

import android.view.View;

import java.util.Calendar;

/**
 * Description: 防重复双击工具类
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Public and mutable. 1000 ms means a click is ignored for 1 second after an accepted
     * one.
     */
    public int mIntervalMillis = 1000;// 点击频率
    public long mLastTimeMillis = 0;// 最后一次点击的时间

    @Override
    public void onClick(View v) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict, so a click exactly one interval later is still dropped. The
        // starting value 0 lets the first click through.
        if (currentTimeMillis - mLastTimeMillis > mIntervalMillis) {
            mLastTimeMillis = currentTimeMillis;
            onDebouncedClick(v);
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    protected abstract void onDebouncedClick(View v);
}

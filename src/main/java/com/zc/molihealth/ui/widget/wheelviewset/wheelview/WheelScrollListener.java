/*
 * Callbacks that WheelView runs once when a drag or fling begins and once after it snaps to an
 * item.
 */
package com.zc.molihealth.ui.widget.wheelviewset.wheelview;

/**
 * 滚轮滚动开始与结束的监听
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

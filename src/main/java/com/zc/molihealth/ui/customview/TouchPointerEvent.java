/*
 * Reads pointer coordinates, count and ids at a given index straight from the wrapped
 * MotionEvent's multi-pointer accessors.
 */
package com.zc.molihealth.ui.customview;

import android.view.MotionEvent;

/**
 * 多点触控版本：直接读取各触点的坐标与 id
 */
public class TouchPointerEvent extends MotionEventWrapper {

    /**
     * The constructor is protected, so instances come from this package or from subclasses.
     */
    protected TouchPointerEvent(MotionEvent event) {
        super(event);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}

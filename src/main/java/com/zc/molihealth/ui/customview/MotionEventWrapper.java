package com.zc.molihealth.ui.customview;

import android.view.MotionEvent;

/**
 * To work around the ES-Donut bug, we need to extract out the new pointer APIs
 * into a separate class that's not statically linked. Only by fetching the methods
 * dynamically when running on ES2.0 and up can we run on Donut and still get
 * multi-touch in Eclair.
 */
public class MotionEventWrapper {
    // This class's sole purpose in life is to wrap the MotionEvent object
    // but with multi-touch support methods from ES2.0.
    protected MotionEvent event;

    protected MotionEventWrapper(MotionEvent e) {
        event = e;
    }

    /**
     * Returns the subclass when it can be created; when it fails verification, it returns this
     * single-pointer fallback instead. Callers use this method, since the constructor is
     * protected.
     */
    public static MotionEventWrapper create(MotionEvent event) {
        MotionEventWrapper wrapper;
        try {
            // Attempt to instance an ES2.0 object
            wrapper = new TouchPointerEvent(event);
        } catch (VerifyError e) {
            // This is thrown if we're running on ES-Donut, and can be safely ignored
            wrapper = new MotionEventWrapper(event);
        }
        return wrapper;
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    /**
     * In the fallback only index 0 exists: any positive index throws, and index 0 returns the
     * primary coordinate. A negative index is not rejected and also returns it.
     */
    public float getX(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getX();
    }


    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getY();
    }

    /**
     * Fixed at 1 here, so loops bounded by this count only ever ask for index 0.
     */
    public int getPointerCount() {
        return 1;
    }

    /**
     * The single pointer in the fallback always has id 0.
     */
    public int getPointerId(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return 0;
    }

    private void checkPointerIndex(int pointerIndex) {
        if (pointerIndex > 0) {
            throw new IllegalArgumentException(
                    "Invalid pointer index for Donut/Cupcake");
        }
    }
}

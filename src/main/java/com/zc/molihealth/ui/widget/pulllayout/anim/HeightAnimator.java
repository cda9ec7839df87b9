/*
 * Animates a view's layout height from its measured height to a target by rewriting its layout
 * params on every frame.
 */
package com.zc.molihealth.ui.widget.pulllayout.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimator {

    public static void animateHeight(final View view, final int height) {
        final int measuredHeight = view.getMeasuredHeight();
        // Distance to travel: measured 300 and target 200 give 100, so at interpolatedTime 0.5 the
        // height is 250.
        final int i = measuredHeight - height;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets the exact target, so truncation from the int cast cannot
                // leave the height off.
                if (interpolatedTime == 1) {
                    view.getLayoutParams().height = height;
                    view.requestLayout();
                } else {
                    view.getLayoutParams().height = measuredHeight - (int) (i * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration in milliseconds equals the target height in dp: 200 px at density 2 lasts 100
        // ms.
        animation.setDuration((int) (height / view.getContext().getResources()
                .getDisplayMetrics().density));
        view.startAnimation(animation);
    }

}
